/*
 * Mutable data holders for a model description, shaped to be filled from JSON by Gson: a type
 * string plus nested metadata with an identifier, diffuse data, a base, a rotation rate, shader
 * modifiers and a list of shapes. There is no validation or logic; every getter returns exactly
 * what was stored. Object fields stay null and double fields stay 0.0 when nothing sets them.
 */
package com.talvetra.honeyapp.arcore.detection;

import com.google.gson.annotations.SerializedName;

import java.util.List;

public class ModelDefinition {
    private String type;
    private ModelMetadata metadata;

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public ModelMetadata getMetadata() {
        return metadata;
    }

    public void setMetadata(ModelMetadata metadata) {
        this.metadata = metadata;
    }

    public static class ModelMetadata {
        private String identifier;
        /**
         * Holds two raw strings, type and data; nothing here parses or checks them.
         */
        private DiffuseData diffuse;
        private ModelBase base;
        /**
         * A primitive double, so an absent value reads as 0.0 rather than null.
         */
        private double rotationRate;
        private ShaderModifiers shaderModifiers;
        /**
         * The getter hands back the stored list itself, so a caller that changes it changes this
         * object; it is null until set.
         */
        private List<ModelShape> shapes;

        public String getIdentifier() {
            return identifier;
        }

        public void setIdentifier(String identifier) {
            this.identifier = identifier;
        }

        public DiffuseData getDiffuse() {
            return diffuse;
        }

        public void setDiffuse(DiffuseData diffuse) {
            this.diffuse = diffuse;
        }

        public ModelBase getBase() {
            return base;
        }

        public void setBase(ModelBase base) {
            this.base = base;
        }

        public double getRotationRate() {
            return rotationRate;
        }

        public void setRotationRate(double rotationRate) {
            this.rotationRate = rotationRate;
        }

        public ShaderModifiers getShaderModifiers() {
            return shaderModifiers;
        }

        public void setShaderModifiers(ShaderModifiers shaderModifiers) {
            this.shaderModifiers = shaderModifiers;
        }

        public List<ModelShape> getShapes() {
            return shapes;
        }

        public void setShapes(List<ModelShape> shapes) {
            this.shapes = shapes;
        }

        public static class ModelShape {
            /**
             * Each outer entry is a list of numbers; nothing here checks how many numbers an entry
             * has or that the two lists match in length.
             */
            private List<List<Double>> vertices;
            /**
             * Colors are whole numbers, unlike the double vertices; no range is enforced.
             */
            private List<List<Integer>> colors;

            public List<List<Double>> getVertices() {
                return vertices;
            }

            public void setVertices(List<List<Double>> vertices) {
                this.vertices = vertices;
            }

            public List<List<Integer>> getColors() {
                return colors;
            }

            public void setColors(List<List<Integer>> colors) {
                this.colors = colors;
            }
        }

        public static class ShaderModifiers {
            /**
             * Kept as a plain string; nothing in this class compiles or inspects it.
             */
            private String fragment;

            public String getFragment() {
                return fragment;
            }

            public void setFragment(String fragment) {
                this.fragment = fragment;
            }
        }

        public static class ModelBase {
            /**
             * "case" is a reserved word in Java, so the JSON key "case" is mapped onto caseName;
             * renaming the field leaves the JSON key unchanged.
             */
            @SerializedName("case")
            private String caseName;

            /**
             * A primitive double that defaults to 0.0 when absent.
             */
            private double value;

            public String getCaseName() {
                return caseName;
            }

            public void setCaseName(String aCase) {
                this.caseName = aCase;
            }

            public double getValue() {
                return value;
            }

            public void setValue(double value) {
                this.value = value;
            }
        }

        public static class DiffuseData {
            private String type;
            private String data;

            public String getType() {
                return type;
            }

            public void setType(String type) {
                this.type = type;
            }

            public String getData() {
                return data;
            }

            public void setData(String data) {
                this.data = data;
            }
        }
    }
}
