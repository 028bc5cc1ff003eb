/*
 * Declares a contract for 2D and 3D transform work: reading scale, translation, skew and rotation
 * components, testing points against it, and producing points (Vec2), vectors (Vec3), matrices
 * (Mat3) and double arrays. It holds no state or behaviour; implementations supply both. Most
 * producing methods take, as their last argument, an object of the type they return, so the caller
 * passes the destination.
 */
package org.gallarel;

import com.google.gwt.typedarrays.shared.Float64Array;

public interface Transformer
{
	/**
	 * The seven getters return each component as a plain double; units, such as for rotation, are
	 * left to implementations.
	 */
	double getScaleX();

	double getScaleY();

	double getTranslateX();

	double getTranslateY();

	double getSkewX();

	double getSkewY();

	double getRotation();


	/**
	 * Unlike isNear, this takes a z coordinate and an explicit tolerance.
	 */
	boolean isWithin(double x,double y,double z,double within);

	boolean isNear(double x,double y);
	boolean isEqualWithin(double x, double y,double within);

	Vec2 clampPoint( Vec2 resultInto );

	Vec2 normalizePoint(Vec2 normalizeInto);

	Vec2 rotatePoint(Vec2 rotateInto);

	Vec2 scalePoint(Vec2 target);

	Vec2 offsetPoint(Vec2 offsetInto);



	/**
	 * Row and buffer copies use GWT's Float64Array, a typed array of 64-bit doubles, not double[].
	 */
	Float64Array copyRow(int i, Float64Array rowFrom);

	Float64Array copyBuffer(Float64Array into);

	Vec2 fillPoint(double x,double y,Vec2 fillInto);

	Vec2 fillPointsFrom(double x,double y,int[] pointOrder, Vec2 fillInto);

	Vec2 copyPoint(Vec2 point);

	Vec2 applyToPoint(Affine affine, Vec2 point);

	Vec3 fillVector(double x,double y,double z, Vec3 fillInto);

	Vec3 copyVector(Vec3 target);

	Vec3 applyToVector(Quat orientation,Vec3 vector);


	Mat3 fillMatrix4(double a,double b,double c,double d,Mat3 matrix);
	Mat3 fillMatrixRotate(double rx,double ry,double rz, Mat3 into);
	Mat3 fillMatrixScale(double sx,double sy,Mat3 into);
	Mat3 fillMatrixRotation(double degrees,Mat3 into);
	Mat3 concatenate(Affine left,Affine right,Mat3 matrix);
	Mat3 applyMatrix(Affine affine, Mat3 into);

	Mat3 copyMatrix(Mat3 from);

	/**
	 * The right-hand operand is another Transformer, not an Affine or Mat3.
	 */
	Mat3 multiplyBy(Transformer right,Mat3 into);

	/**
	 * Here the array comes first and the int is an offset; copyRange instead takes a span.
	 */
	double[] copyValues(double[] values,int offset);



	Vec2 fillPointInverse(double x,double y,Vec2 fillInto);

	Vec2 fillPointsInverse(double x,double y,int[] pointOrder, Vec2 fillInto);

	Vec2 invertPoint(Vec2 point);

	Vec2 applyInverseToPoint(Affine affine, Vec2 point);

	Mat3 fillMatrixInverse(double a,double b,double c,double d,Mat3 matrix);
	Mat3 fillMatrixSkew(double sx,double sy,double angle,Mat3 into);

	Mat3 fillMatrixTranslate(double tx,double ty,Mat3 into);
	Mat3 fillMatrixShear(double degrees,Mat3 into);
	Mat3 applyInverseMatrix(Affine affine, Mat3 into);
	Mat3 invertMatrix(Mat3 from);
	Mat3 multiplyInto(Transformer rightInverse,Mat3 into);
	double[] invertValues(double[] values);
	double[] copyRange(double[] values,int span);

	Mat3 fillMatrixFrustum(double width,double height,double near,double far,Mat3 into);
	Mat3 fillMatrixOrtho(double width,double height,double depth,Mat3 into);
	Mat3 fillMatrixOffset(double x,double y,Mat3 into);
	Mat3 fillMatrixScaleUniform(double scale,Mat3 matrix);
	double[] transposeValues(double[] values);
	Mat3 fillMatrixAngle(double rz,Mat3 into);
	Mat3 fillMatrixPivot(double x,double y,Mat3 into);

	double[] absValues(double[] values);

}
