/*
 * Maps a nested JSON document onto plain objects that only store values: the root holds a handful
 * of scalar settings (a style string, a version, image names, aspect numbers, a list of strings)
 * and links to nested beans for data formats, default text content, label elements and image
 * elements. The @SerializedName import points to Gson-style binding, in which each field name, or
 * its annotation, is the JSON key that field reads. When a key is absent, object and list fields
 * stay null, and int, double and boolean fields stay 0, 0.0 or false. Getters return the stored
 * value and setters replace it, with no checks, copies or derived values. Callers therefore walk
 * the tree from the root down and must null-check each level before going deeper. The four label
 * slots have nearly the same shape but are separate types with no common supertype, so each is
 * read through its own classes.
 */
package com.talvetra.honeyapp.api.beans;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.List;

/**
 * Root of the object tree, and the only class here that declares Serializable. All nested classes
 * are static, so a reflection-based parser can create them on their own without an enclosing
 * instance.
 */
public class PosterManiFestBean implements Serializable {

    /**
     * Free-form text; nothing here limits it to a fixed set of values. It is null when the key is
     * missing.
     */
    private String style;

    /**
     * Its type declares no fields, so a JSON object under this key gives an empty instance. A
     * missing key leaves this reference null.
     */
    private DataContainerBean dataContainer;
    /**
     * A plain int with no range check. A missing key reads as 0, so an explicit version 0 and an
     * absent version look the same to callers.
     */
    private int version;
    /**
     * Held only as a name string; this class loads and checks no image. It is null when the key is
     * missing.
     */
    private String iconImageName;

    /**
     * Like dataContainer, its type has no fields, so only the presence or absence of the object
     * can be seen through it.
     */
    private OtherElementsBean otherElements;
    /**
     * Links to the per-key format entries for the author and place-name slots. It is null if the
     * JSON has no such object.
     */
    private DataFormatBean dataFormat;
    /**
     * Kept as a raw int with no meaning attached here. A missing key reads as 0, and a fractional
     * number in the JSON fails to parse into an int field.
     */
    private int targetVideoAspect;
    /**
     * Another image reference kept only as a name string, independent of iconImageName. Nothing
     * here checks that either name is non-empty.
     */
    private String videoOverlayImageName;

    /**
     * Holds the default title and subtitle text. It is separate from labelElements, which holds
     * how those labels are laid out and styled.
     */
    private DefaultDataContentBean defaultDataContent;
    /**
     * Separate from targetVideoAspect; nothing here compares the two or checks that one matches
     * the other. It reads 0 when absent.
     */
    private int supportedVideoAspect;

    /**
     * The four styled label slots. This is the deepest branch of the tree, so expect several
     * levels of null checks when reading it.
     */
    private LabelElementsBean labelElements;
    /**
     * Background and watermark image slots, each with its own layout shape.
     */
    private ImageElementsBean imageElements;
    /**
     * Null when the key is absent and an empty list when the JSON holds an empty array, so callers
     * must handle both cases. Duplicate strings are kept as they appear.
     */
    private List<String> needsData;

    /**
     * Returns whatever string was parsed or set, including null.
     */
    public String getStyle() {
        return style;
    }

    public void setStyle(String style) {
        this.style = style;
    }

    public DataContainerBean getDataContainer() {
        return dataContainer;
    }

    public void setDataContainer(DataContainerBean dataContainer) {
        this.dataContainer = dataContainer;
    }

    /**
     * Returns 0 both for an explicit zero and for a missing key.
     */
    public int getVersion() {
        return version;
    }

    /**
     * Accepts any int, including negatives; no validation runs here.
     */
    public void setVersion(int version) {
        this.version = version;
    }

    public String getIconImageName() {
        return iconImageName;
    }

    public void setIconImageName(String iconImageName) {
        this.iconImageName = iconImageName;
    }

    public OtherElementsBean getOtherElements() {
        return otherElements;
    }

    public void setOtherElements(OtherElementsBean otherElements) {
        this.otherElements = otherElements;
    }

    public DataFormatBean getDataFormat() {
        return dataFormat;
    }

    public void setDataFormat(DataFormatBean dataFormat) {
        this.dataFormat = dataFormat;
    }

    /**
     * Returns the stored number without interpreting it; any mapping from this int to an aspect
     * happens wherever it is read.
     */
    public int getTargetVideoAspect() {
        return targetVideoAspect;
    }

    public void setTargetVideoAspect(int targetVideoAspect) {
        this.targetVideoAspect = targetVideoAspect;
    }

    public String getVideoOverlayImageName() {
        return videoOverlayImageName;
    }

    public void setVideoOverlayImageName(String videoOverlayImageName) {
        this.videoOverlayImageName = videoOverlayImageName;
    }

    public DefaultDataContentBean getDefaultDataContent() {
        return defaultDataContent;
    }

    public void setDefaultDataContent(DefaultDataContentBean defaultDataContent) {
        this.defaultDataContent = defaultDataContent;
    }

    /**
     * No check ties this value to getTargetVideoAspect; both are returned exactly as stored.
     */
    public int getSupportedVideoAspect() {
        return supportedVideoAspect;
    }

    public void setSupportedVideoAspect(int supportedVideoAspect) {
        this.supportedVideoAspect = supportedVideoAspect;
    }

    public LabelElementsBean getLabelElements() {
        return labelElements;
    }

    public void setLabelElements(LabelElementsBean labelElements) {
        this.labelElements = labelElements;
    }

    public ImageElementsBean getImageElements() {
        return imageElements;
    }

    public void setImageElements(ImageElementsBean imageElements) {
        this.imageElements = imageElements;
    }

    /**
     * Returns the list held by this bean, not a copy, so adding or removing entries through the
     * returned list changes the bean itself.
     */
    public List<String> getNeedsData() {
        return needsData;
    }

    /**
     * Stores the caller's list reference as is, so later changes the caller makes to that list
     * show through getNeedsData. Passing null clears the field.
     */
    public void setNeedsData(List<String> needsData) {
        this.needsData = needsData;
    }

    /**
     * Has no members; any keys inside the matching JSON object are not kept, because no field
     * exists to receive them.
     */
    public static class DataContainerBean {
    }

    /**
     * Also field-less, so a parsed instance carries no data beyond showing that the key held an
     * object.
     */
    public static class OtherElementsBean {
    }

    public static class DataFormatBean {
        /**
         * Renaming this field would change the JSON key it binds, since it has no annotation to
         * pin the key.
         */
        private MLCoverEffectDataKeyAuthorBean MLCoverEffectDataKeyAuthor;
        /**
         * Same binding rule as the author entry: the key must spell this field name exactly under
         * default naming, or the field stays null.
         */
        private MLCoverEffectDataKeyPlaceNameBean MLCoverEffectDataKeyPlaceName;

        /**
         * Returns null if the JSON had no place-name format entry; callers should check before
         * reading its language strings.
         */
        public MLCoverEffectDataKeyPlaceNameBean getMLCoverEffectDataKeyPlaceName() {
            return MLCoverEffectDataKeyPlaceName;
        }

        public void setMLCoverEffectDataKeyPlaceName(MLCoverEffectDataKeyPlaceNameBean MLCoverEffectDataKeyPlaceName) {
            this.MLCoverEffectDataKeyPlaceName = MLCoverEffectDataKeyPlaceName;
        }

        /**
         * Returns null if the author format entry was absent; otherwise a bean holding a single
         * string.
         */
        public MLCoverEffectDataKeyAuthorBean getMLCoverEffectDataKeyAuthor() {
            return MLCoverEffectDataKeyAuthor;
        }

        public void setMLCoverEffectDataKeyAuthor(MLCoverEffectDataKeyAuthorBean MLCoverEffectDataKeyAuthor) {
            this.MLCoverEffectDataKeyAuthor = MLCoverEffectDataKeyAuthor;
        }

        /**
         * Carries one string under the key "regular". Its shape matches the subtitle and title
         * beans in DefaultDataContentBean, but it is a different type, so values cannot be passed
         * between them.
         */
        public static class MLCoverEffectDataKeyAuthorBean {
            /**
             * Null when the key is absent; an empty JSON string is stored as an empty string, not
             * as null.
             */
            private String regular;

            public String getRegular() {
                return regular;
            }

            public void setRegular(String regular) {
                this.regular = regular;
            }
        }

        /**
         * Holds one string per language tag. Any tag in the JSON other than these three is
         * dropped, because no field binds it.
         */
        public static class MLCoverEffectDataKeyPlaceNameBean {
            /**
             * A hyphen is not legal in a Java identifier, so this annotation maps the JSON key
             * "zh-Hant" onto the field zhHant; removing it would leave the field unbound.
             */
            @SerializedName("zh-Hant")
            private String zhHant;
            /**
             * Same reason as above for the simplified-script key: the annotation, not the field
             * name, decides which JSON key fills zhHans.
             */
            @SerializedName("zh-Hans")
            private String zhHans;
            /**
             * The key "en" is a legal identifier, so the field name alone binds it and no
             * annotation is needed.
             */
            private String en;

            /**
             * Returns null when the source had no "zh-Hant" entry. No fallback to another language
             * happens here.
             */
            public String getZhHant() {
                return zhHant;
            }

            public void setZhHant(String zhHant) {
                this.zhHant = zhHant;
            }

            public String getEn() {
                return en;
            }

            public void setEn(String en) {
                this.en = en;
            }

            public String getZhHans() {
                return zhHans;
            }

            public void setZhHans(String zhHans) {
                this.zhHans = zhHans;
            }
        }
    }

    /**
     * Holds default text for the title and subtitle keys, each as a bean with a single "regular"
     * string.
     */
    public static class DefaultDataContentBean {
        /**
         * The field name is the JSON key, capitalised as in the source. A missing key leaves it
         * null.
         */
        private MLCoverEffectDataKeySubtitleBean MLCoverEffectDataKeySubtitle;
        private MLCoverEffectDataKeyTitleBean MLCoverEffectDataKeyTitle;

        /**
         * Null when the JSON gave no default title; callers should check before calling
         * getRegular.
         */
        public MLCoverEffectDataKeyTitleBean getMLCoverEffectDataKeyTitle() {
            return MLCoverEffectDataKeyTitle;
        }

        public void setMLCoverEffectDataKeyTitle(MLCoverEffectDataKeyTitleBean MLCoverEffectDataKeyTitle) {
            this.MLCoverEffectDataKeyTitle = MLCoverEffectDataKeyTitle;
        }

        public MLCoverEffectDataKeySubtitleBean getMLCoverEffectDataKeySubtitle() {
            return MLCoverEffectDataKeySubtitle;
        }

        public void setMLCoverEffectDataKeySubtitle(MLCoverEffectDataKeySubtitleBean MLCoverEffectDataKeySubtitle) {
            this.MLCoverEffectDataKeySubtitle = MLCoverEffectDataKeySubtitle;
        }

        /**
         * Same single-string shape as the author and title beans, kept as its own class.
         */
        public static class MLCoverEffectDataKeySubtitleBean {
            private String regular;

            public String getRegular() {
                return regular;
            }

            public void setRegular(String regular) {
                this.regular = regular;
            }
        }

        /**
         * Distinct from MLCoverEffectDataKeyTitleBeanX in LabelElementsBean: this one holds text,
         * that one holds layout and styling for the same key.
         */
        public static class MLCoverEffectDataKeyTitleBean {
            private String regular;

            public String getRegular() {
                return regular;
            }

            public void setRegular(String regular) {
                this.regular = regular;
            }
        }
    }

    /**
     * Maps four label keys to layout and styling beans. Each slot has its own class tree with its
     * own nested types, so a change to one slot's shape must be repeated in the others to keep
     * them alike.
     */
    public static class LabelElementsBean {
        /**
         * Only this slot's type has a transform list; the other three have blendBackgroundImage
         * instead.
         */
        private MLCoverEffectDataKeyAuthorBeanX MLCoverEffectDataKeyAuthor;
        private MLCoverEffectDataKeySubtitleBeanX MLCoverEffectDataKeySubtitle;
        /**
         * Its type matches the subtitle and title slots field for field, even though the classes
         * differ.
         */
        private MLCoverEffectDataKeyPlaceNameBeanX MLCoverEffectDataKeyPlaceName;
        private MLCoverEffectDataKeyTitleBeanX MLCoverEffectDataKeyTitle;

        public MLCoverEffectDataKeyAuthorBeanX getMLCoverEffectDataKeyAuthor() {
            return MLCoverEffectDataKeyAuthor;
        }

        public void setMLCoverEffectDataKeyAuthor(MLCoverEffectDataKeyAuthorBeanX MLCoverEffectDataKeyAuthor) {
            this.MLCoverEffectDataKeyAuthor = MLCoverEffectDataKeyAuthor;
        }

        public MLCoverEffectDataKeySubtitleBeanX getMLCoverEffectDataKeySubtitle() {
            return MLCoverEffectDataKeySubtitle;
        }

        public void setMLCoverEffectDataKeySubtitle(MLCoverEffectDataKeySubtitleBeanX MLCoverEffectDataKeySubtitle) {
            this.MLCoverEffectDataKeySubtitle = MLCoverEffectDataKeySubtitle;
        }

        public MLCoverEffectDataKeyPlaceNameBeanX getMLCoverEffectDataKeyPlaceName() {
            return MLCoverEffectDataKeyPlaceName;
        }

        public void setMLCoverEffectDataKeyPlaceName(MLCoverEffectDataKeyPlaceNameBeanX MLCoverEffectDataKeyPlaceName) {
            this.MLCoverEffectDataKeyPlaceName = MLCoverEffectDataKeyPlaceName;
        }

        public MLCoverEffectDataKeyTitleBeanX getMLCoverEffectDataKeyTitle() {
            return MLCoverEffectDataKeyTitle;
        }

        public void setMLCoverEffectDataKeyTitle(MLCoverEffectDataKeyTitleBeanX MLCoverEffectDataKeyTitle) {
            this.MLCoverEffectDataKeyTitle = MLCoverEffectDataKeyTitle;
        }

        /**
         * Has label attributes, an editable flag, a constraint layout, text attributes and a
         * transform. It has no blendBackgroundImage, so a key of that name in this slot's JSON is
         * ignored.
         */
        public static class MLCoverEffectDataKeyAuthorBeanX {
            /**
             * Every slot type inside this bean is field-less, so this object records only which
             * keys held objects.
             */
            private LabelAttributesBean labelAttributes;
            /**
             * Defaults to false when the key is missing. The parser fills the field directly, so
             * the JSON key is "isEditable", even though the getter is named isIsEditable.
             */
            private boolean isEditable;
            /**
             * The constraint list that places this label; it is null if no layout object is given.
             */
            private LayoutBean layout;
            /**
             * Holds the font description for this label; the other text-attribute slots carry no
             * fields.
             */
            private TextAttributesBean textAttributes;
            /**
             * Numbers are kept in JSON array order with no length check. An empty array gives an
             * empty list and a missing key gives null.
             */
            private List<Double> transform;

            public LabelAttributesBean getLabelAttributes() {
                return labelAttributes;
            }

            public void setLabelAttributes(LabelAttributesBean labelAttributes) {
                this.labelAttributes = labelAttributes;
            }

            /**
             * The doubled "Is" comes from the field name isEditable; renaming the method changes
             * only the Java API, not the JSON key.
             */
            public boolean isIsEditable() {
                return isEditable;
            }

            public void setIsEditable(boolean isEditable) {
                this.isEditable = isEditable;
            }

            public LayoutBean getLayout() {
                return layout;
            }

            public void setLayout(LayoutBean layout) {
                this.layout = layout;
            }

            public TextAttributesBean getTextAttributes() {
                return textAttributes;
            }

            public void setTextAttributes(TextAttributesBean textAttributes) {
                this.textAttributes = textAttributes;
            }

            /**
             * Returns the stored list itself, so edits through it change this bean's transform.
             */
            public List<Double> getTransform() {
                return transform;
            }

            public void setTransform(List<Double> transform) {
                this.transform = transform;
            }

            /**
             * Eight style slots, of which only font declares a field; the other seven classes are
             * empty, so their JSON contents are not kept.
             */
            public static class TextAttributesBean {
                private NumberBeanX number;
                private ShadowBeanX shadow;
                private ParagraphStyleBeanX paragraphStyle;
                private PointBeanX point;
                private ColorBeanX color;
                private SizeBeanX size;
                private RectBeanX rect;
                private FontBeanX font;

                public NumberBeanX getNumber() {
                    return number;
                }

                public void setNumber(NumberBeanX number) {
                    this.number = number;
                }

                public ShadowBeanX getShadow() {
                    return shadow;
                }

                public void setShadow(ShadowBeanX shadow) {
                    this.shadow = shadow;
                }

                public ParagraphStyleBeanX getParagraphStyle() {
                    return paragraphStyle;
                }

                public void setParagraphStyle(ParagraphStyleBeanX paragraphStyle) {
                    this.paragraphStyle = paragraphStyle;
                }

                public PointBeanX getPoint() {
                    return point;
                }

                public void setPoint(PointBeanX point) {
                    this.point = point;
                }

                public ColorBeanX getColor() {
                    return color;
                }

                public void setColor(ColorBeanX color) {
                    this.color = color;
                }

                public SizeBeanX getSize() {
                    return size;
                }

                public void setSize(SizeBeanX size) {
                    this.size = size;
                }

                public RectBeanX getRect() {
                    return rect;
                }

                public void setRect(RectBeanX rect) {
                    this.rect = rect;
                }

                /**
                 * Returns null when the JSON text attributes had no "font" object; check this
                 * before calling getNSFont.
                 */
                public FontBeanX getFont() {
                    return font;
                }

                public void setFont(FontBeanX font) {
                    this.font = font;
                }

                public static class NumberBeanX {
                }

                public static class ShadowBeanX {
                }

                public static class ParagraphStyleBeanX {
                }

                public static class PointBeanX {
                }

                public static class ColorBeanX {
                }

                public static class SizeBeanX {
                }

                public static class RectBeanX {
                }

                /**
                 * Wraps the font description under the key "NSFont", which must match the field
                 * name exactly, capitals included.
                 */
                public static class FontBeanX {
                    private NSFontBean NSFont;

                    /**
                     * Null when "NSFont" is missing; otherwise the size, weight and font name for
                     * this label.
                     */
                    public NSFontBean getNSFont() {
                        return NSFont;
                    }

                    public void setNSFont(NSFontBean NSFont) {
                        this.NSFont = NSFont;
                    }

                    /**
                     * The only font description in this document with a weight field. Its size is
                     * an int, unlike the subtitle font, whose size is a double.
                     */
                    public static class NSFontBean {
                        /**
                         * Declared int, so a JSON size of 14 parses but 14.5 fails rather than
                         * being rounded. A missing key gives 0.
                         */
                        private int size;
                        /**
                         * A double, so fractional weights parse as given; it reads 0.0 when the
                         * key is absent.
                         */
                        private double weight;
                        /**
                         * Held as a plain name; this class does not check that a font with this
                         * name exists.
                         */
                        private String fontName;

                        public double getWeight() {
                            return weight;
                        }

                        public void setWeight(double weight) {
                            this.weight = weight;
                        }

                        /**
                         * Returns 0 when no size was given, which a caller must not treat as a
                         * usable font size.
                         */
                        public int getSize() {
                            return size;
                        }

                        public void setSize(int size) {
                            this.size = size;
                        }

                        public String getFontName() {
                            return fontName;
                        }

                        public void setFontName(String fontName) {
                            this.fontName = fontName;
                        }
                    }
                }
            }

            /**
             * Same eight slot names as TextAttributesBean, but here every slot class, color
             * included, declares no fields. The other three label slots keep a background color
             * list at this point.
             */
            public static class LabelAttributesBean {
                private NumberBean number;
                private ShadowBean shadow;
                private ParagraphStyleBean paragraphStyle;
                private PointBean point;
                private ColorBean color;
                private SizeBean size;
                private RectBean rect;
                private FontBean font;

                public NumberBean getNumber() {
                    return number;
                }

                public void setNumber(NumberBean number) {
                    this.number = number;
                }

                public ShadowBean getShadow() {
                    return shadow;
                }

                public void setShadow(ShadowBean shadow) {
                    this.shadow = shadow;
                }

                public ParagraphStyleBean getParagraphStyle() {
                    return paragraphStyle;
                }

                public void setParagraphStyle(ParagraphStyleBean paragraphStyle) {
                    this.paragraphStyle = paragraphStyle;
                }

                public PointBean getPoint() {
                    return point;
                }

                public void setPoint(PointBean point) {
                    this.point = point;
                }

                public ColorBean getColor() {
                    return color;
                }

                public void setColor(ColorBean color) {
                    this.color = color;
                }

                public SizeBean getSize() {
                    return size;
                }

                public void setSize(SizeBean size) {
                    this.size = size;
                }

                public RectBean getRect() {
                    return rect;
                }

                public void setRect(RectBean rect) {
                    this.rect = rect;
                }

                public FontBean getFont() {
                    return font;
                }

                public void setFont(FontBean font) {
                    this.font = font;
                }

                public static class NumberBean {
                }

                public static class ShadowBean {
                }

                public static class ParagraphStyleBean {
                }

                public static class PointBean {
                }

                public static class ColorBean {
                }

                public static class SizeBean {
                }

                public static class RectBean {
                }

                public static class FontBean {
                }
            }

            /**
             * Wraps the constraint records that position the author label, in the order the JSON
             * array lists them.
             */
            public static class LayoutBean {
                /**
                 * Null when the key is missing and empty for an empty array; no constraint is
                 * added by default.
                 */
                private List<ConstraintsBean> constraints;

                /**
                 * Returns the held list, not a copy; reordering or editing it changes this layout
                 * directly.
                 */
                public List<ConstraintsBean> getConstraints() {
                    return constraints;
                }

                public void setConstraints(List<ConstraintsBean> constraints) {
                    this.constraints = constraints;
                }

                /**
                 * Each record names a first item and attribute, a relation, a second item and
                 * attribute, a multiplier and a constant. No field is checked or combined here;
                 * missing string keys leave nulls and missing numbers leave zeros.
                 */
                public static class ConstraintsBean {
                    /**
                     * Declared int, so a JSON multiplier of 1 or 2 parses, but 0.5 fails. A
                     * missing key gives 0, not 1.
                     */
                    private int multiplier;
                    /**
                     * A plain string reference with no lookup against other labels; null if
                     * absent.
                     */
                    private String firstItem;
                    private String firstAttribute;
                    private String secondAttribute;
                    private String secondItem;
                    /**
                     * Kept as a raw string; nothing here limits it to particular relation names.
                     */
                    private String relation;
                    /**
                     * A double that reads 0.0 when absent, the same as an explicit zero.
                     */
                    private double constant;

                    public String getFirstAttribute() {
                        return firstAttribute;
                    }

                    public void setFirstAttribute(String firstAttribute) {
                        this.firstAttribute = firstAttribute;
                    }

                    public String getFirstItem() {
                        return firstItem;
                    }

                    public void setFirstItem(String firstItem) {
                        this.firstItem = firstItem;
                    }

                    public String getSecondItem() {
                        return secondItem;
                    }

                    public void setSecondItem(String secondItem) {
                        this.secondItem = secondItem;
                    }

                    /**
                     * Returns 0 when the key was missing. A consumer that multiplies by this value
                     * gets zero in that case, not the original size.
                     */
                    public int getMultiplier() {
                        return multiplier;
                    }

                    public void setMultiplier(int multiplier) {
                        this.multiplier = multiplier;
                    }

                    public double getConstant() {
                        return constant;
                    }

                    public void setConstant(double constant) {
                        this.constant = constant;
                    }

                    public String getRelation() {
                        return relation;
                    }

                    public void setRelation(String relation) {
                        this.relation = relation;
                    }

                    public String getSecondAttribute() {
                        return secondAttribute;
                    }

                    public void setSecondAttribute(String secondAttribute) {
                        this.secondAttribute = secondAttribute;
                    }
                }
            }
        }

        /**
         * Compared with the author slot, this adds blendBackgroundImage and drops transform; the
         * other four parts are the same.
         */
        public static class MLCoverEffectDataKeySubtitleBeanX {
            /**
             * Unlike the author slot, this label-attributes type keeps a background color list
             * inside its color slot.
             */
            private LabelAttributesBeanX labelAttributes;
            /**
             * False when absent; the JSON key is "isEditable", taken from the field name.
             */
            private boolean isEditable;
            private LayoutBeanX layout;
            /**
             * An image reference held only as a name string; it is null when the key is missing
             * and is never loaded here.
             */
            private String blendBackgroundImage;
            private TextAttributesBeanX textAttributes;

            public LabelAttributesBeanX getLabelAttributes() {
                return labelAttributes;
            }

            public void setLabelAttributes(LabelAttributesBeanX labelAttributes) {
                this.labelAttributes = labelAttributes;
            }

            public boolean isIsEditable() {
                return isEditable;
            }

            public void setIsEditable(boolean isEditable) {
                this.isEditable = isEditable;
            }

            public LayoutBeanX getLayout() {
                return layout;
            }

            public void setLayout(LayoutBeanX layout) {
                this.layout = layout;
            }

            public String getBlendBackgroundImage() {
                return blendBackgroundImage;
            }

            public void setBlendBackgroundImage(String blendBackgroundImage) {
                this.blendBackgroundImage = blendBackgroundImage;
            }

            public TextAttributesBeanX getTextAttributes() {
                return textAttributes;
            }

            public void setTextAttributes(TextAttributesBeanX textAttributes) {
                this.textAttributes = textAttributes;
            }

            /**
             * Same slot layout as the author text attributes, with separate nested classes; only
             * the font slot declares a field.
             */
            public static class TextAttributesBeanX {
                private NumberBeanXXX number;
                private ShadowBeanXXX shadow;
                private ParagraphStyleBeanXXX paragraphStyle;
                private PointBeanXXX point;
                private ColorBeanXXX color;
                private SizeBeanXXX size;
                private RectBeanXXX rect;
                private FontBeanXXX font;

                public NumberBeanXXX getNumber() {
                    return number;
                }

                public void setNumber(NumberBeanXXX number) {
                    this.number = number;
                }

                public ShadowBeanXXX getShadow() {
                    return shadow;
                }

                public void setShadow(ShadowBeanXXX shadow) {
                    this.shadow = shadow;
                }

                public ParagraphStyleBeanXXX getParagraphStyle() {
                    return paragraphStyle;
                }

                public void setParagraphStyle(ParagraphStyleBeanXXX paragraphStyle) {
                    this.paragraphStyle = paragraphStyle;
                }

                public PointBeanXXX getPoint() {
                    return point;
                }

                public void setPoint(PointBeanXXX point) {
                    this.point = point;
                }

                public ColorBeanXXX getColor() {
                    return color;
                }

                public void setColor(ColorBeanXXX color) {
                    this.color = color;
                }

                public SizeBeanXXX getSize() {
                    return size;
                }

                public void setSize(SizeBeanXXX size) {
                    this.size = size;
                }

                public RectBeanXXX getRect() {
                    return rect;
                }

                public void setRect(RectBeanXXX rect) {
                    this.rect = rect;
                }

                public FontBeanXXX getFont() {
                    return font;
                }

                public void setFont(FontBeanXXX font) {
                    this.font = font;
                }

                public static class NumberBeanXXX {
                }

                public static class ShadowBeanXXX {
                }

                public static class ParagraphStyleBeanXXX {
                }

                public static class PointBeanXXX {
                }

                public static class ColorBeanXXX {
                }

                public static class SizeBeanXXX {
                }

                public static class RectBeanXXX {
                }

                /**
                 * Holds the subtitle's font description under the key "NSFont".
                 */
                public static class FontBeanXXX {
                    private NSFontBeanX NSFont;

                    public NSFontBeanX getNSFont() {
                        return NSFont;
                    }

                    public void setNSFont(NSFontBeanX NSFont) {
                        this.NSFont = NSFont;
                    }

                    /**
                     * Its size is a double, so fractional font sizes parse here. It has no weight
                     * field, so a weight key in this slot's JSON is dropped.
                     */
                    public static class NSFontBeanX {
                        /**
                         * 0.0 when absent; for example, a JSON size of 13.5 is stored as 13.5,
                         * whereas the title and place-name fonts would fail on it.
                         */
                        private double size;
                        /**
                         * Null when absent; no default font name is filled in.
                         */
                        private String fontName;

                        public double getSize() {
                            return size;
                        }

                        public void setSize(double size) {
                            this.size = size;
                        }

                        public String getFontName() {
                            return fontName;
                        }

                        public void setFontName(String fontName) {
                            this.fontName = fontName;
                        }
                    }
                }
            }

            /**
             * Differs from the author's label attributes only in that the color slot here carries
             * a background color list.
             */
            public static class LabelAttributesBeanX {
                private NumberBeanXX number;
                private ShadowBeanXX shadow;
                private ParagraphStyleBeanXX paragraphStyle;
                private PointBeanXX point;
                private ColorBeanXX color;
                private SizeBeanXX size;
                private RectBeanXX rect;
                private FontBeanXX font;

                public NumberBeanXX getNumber() {
                    return number;
                }

                public void setNumber(NumberBeanXX number) {
                    this.number = number;
                }

                public ShadowBeanXX getShadow() {
                    return shadow;
                }

                public void setShadow(ShadowBeanXX shadow) {
                    this.shadow = shadow;
                }

                public ParagraphStyleBeanXX getParagraphStyle() {
                    return paragraphStyle;
                }

                public void setParagraphStyle(ParagraphStyleBeanXX paragraphStyle) {
                    this.paragraphStyle = paragraphStyle;
                }

                public PointBeanXX getPoint() {
                    return point;
                }

                public void setPoint(PointBeanXX point) {
                    this.point = point;
                }

                public ColorBeanXX getColor() {
                    return color;
                }

                public void setColor(ColorBeanXX color) {
                    this.color = color;
                }

                public SizeBeanXX getSize() {
                    return size;
                }

                public void setSize(SizeBeanXX size) {
                    this.size = size;
                }

                public RectBeanXX getRect() {
                    return rect;
                }

                public void setRect(RectBeanXX rect) {
                    this.rect = rect;
                }

                public FontBeanXX getFont() {
                    return font;
                }

                public void setFont(FontBeanXX font) {
                    this.font = font;
                }

                public static class NumberBeanXX {
                }

                public static class ShadowBeanXX {
                }

                public static class ParagraphStyleBeanXX {
                }

                public static class PointBeanXX {
                }

                /**
                 * The only non-empty slot in this label-attributes bean.
                 */
                public static class ColorBeanXX {
                    /**
                     * Color components stay a list of doubles in array order. The count is not
                     * checked, so an array of any length is stored as is.
                     */
                    private List<Double> backgroundColor;

                    /**
                     * Returns the held list; it is null when the color object had no
                     * "backgroundColor" key.
                     */
                    public List<Double> getBackgroundColor() {
                        return backgroundColor;
                    }

                    public void setBackgroundColor(List<Double> backgroundColor) {
                        this.backgroundColor = backgroundColor;
                    }
                }

                public static class SizeBeanXX {
                }

                public static class RectBeanXX {
                }

                public static class FontBeanXX {
                }
            }

            /**
             * The subtitle's constraint container; it has the same shape as LayoutBean but is a
             * separate type.
             */
            public static class LayoutBeanX {
                private List<ConstraintsBeanX> constraints;

                public List<ConstraintsBeanX> getConstraints() {
                    return constraints;
                }

                public void setConstraints(List<ConstraintsBeanX> constraints) {
                    this.constraints = constraints;
                }

                /**
                 * Field for field the same as ConstraintsBean, yet a distinct class. A change to
                 * the constraint shape has to be made in each copy to keep the slots consistent.
                 */
                public static class ConstraintsBeanX {
                    /**
                     * Also an int, so the same parse rule holds: whole numbers work and fractional
                     * multipliers fail.
                     */
                    private int multiplier;
                    private String firstItem;
                    private String firstAttribute;
                    private String secondAttribute;
                    private String secondItem;
                    private String relation;
                    /**
                     * 0.0 when the key is absent.
                     */
                    private double constant;

                    public String getFirstItem() {
                        return firstItem;
                    }

                    public void setFirstItem(String firstItem) {
                        this.firstItem = firstItem;
                    }

                    public String getFirstAttribute() {
                        return firstAttribute;
                    }

                    public void setFirstAttribute(String firstAttribute) {
                        this.firstAttribute = firstAttribute;
                    }

                    public String getSecondAttribute() {
                        return secondAttribute;
                    }

                    public void setSecondAttribute(String secondAttribute) {
                        this.secondAttribute = secondAttribute;
                    }

                    public String getSecondItem() {
                        return secondItem;
                    }

                    public void setSecondItem(String secondItem) {
                        this.secondItem = secondItem;
                    }

                    public double getConstant() {
                        return constant;
                    }

                    public void setConstant(double constant) {
                        this.constant = constant;
                    }

                    public String getRelation() {
                        return relation;
                    }

                    public void setRelation(String relation) {
                        this.relation = relation;
                    }

                    public int getMultiplier() {
                        return multiplier;
                    }

                    public void setMultiplier(int multiplier) {
                        this.multiplier = multiplier;
                    }
                }
            }
        }

        /**
         * Same parts as the subtitle slot: label attributes, editable flag, constraint layout,
         * blendBackgroundImage and text attributes.
         */
        public static class MLCoverEffectDataKeyPlaceNameBeanX {
            private LabelAttributesBeanXX labelAttributes;
            /**
             * Defaults to false, so a place-name label with no flag in the JSON reads as not
             * editable.
             */
            private boolean isEditable;
            private LayoutBeanXX layout;
            /**
             * Null unless the JSON names an image for this slot.
             */
            private String blendBackgroundImage;
            private TextAttributesBeanXX textAttributes;

            public LabelAttributesBeanXX getLabelAttributes() {
                return labelAttributes;
            }

            public void setLabelAttributes(LabelAttributesBeanXX labelAttributes) {
                this.labelAttributes = labelAttributes;
            }

            public boolean isIsEditable() {
                return isEditable;
            }

            public void setIsEditable(boolean isEditable) {
                this.isEditable = isEditable;
            }

            public LayoutBeanXX getLayout() {
                return layout;
            }

            public void setLayout(LayoutBeanXX layout) {
                this.layout = layout;
            }

            public String getBlendBackgroundImage() {
                return blendBackgroundImage;
            }

            public void setBlendBackgroundImage(String blendBackgroundImage) {
                this.blendBackgroundImage = blendBackgroundImage;
            }

            public TextAttributesBeanXX getTextAttributes() {
                return textAttributes;
            }

            public void setTextAttributes(TextAttributesBeanXX textAttributes) {
                this.textAttributes = textAttributes;
            }

            /**
             * Only the font slot declares data; the other seven slot classes are empty.
             */
            public static class TextAttributesBeanXX {
                private NumberBeanXXXXX number;
                private ShadowBeanXXXXX shadow;
                private ParagraphStyleBeanXXXXX paragraphStyle;
                private PointBeanXXXXX point;
                private ColorBeanXXXXX color;
                private SizeBeanXXXXX size;
                private RectBeanXXXXX rect;
                private FontBeanXXXXX font;

                public NumberBeanXXXXX getNumber() {
                    return number;
                }

                public void setNumber(NumberBeanXXXXX number) {
                    this.number = number;
                }

                public ShadowBeanXXXXX getShadow() {
                    return shadow;
                }

                public void setShadow(ShadowBeanXXXXX shadow) {
                    this.shadow = shadow;
                }

                public ParagraphStyleBeanXXXXX getParagraphStyle() {
                    return paragraphStyle;
                }

                public void setParagraphStyle(ParagraphStyleBeanXXXXX paragraphStyle) {
                    this.paragraphStyle = paragraphStyle;
                }

                public PointBeanXXXXX getPoint() {
                    return point;
                }

                public void setPoint(PointBeanXXXXX point) {
                    this.point = point;
                }

                public ColorBeanXXXXX getColor() {
                    return color;
                }

                public void setColor(ColorBeanXXXXX color) {
                    this.color = color;
                }

                public SizeBeanXXXXX getSize() {
                    return size;
                }

                public void setSize(SizeBeanXXXXX size) {
                    this.size = size;
                }

                public RectBeanXXXXX getRect() {
                    return rect;
                }

                public void setRect(RectBeanXXXXX rect) {
                    this.rect = rect;
                }

                public FontBeanXXXXX getFont() {
                    return font;
                }

                public void setFont(FontBeanXXXXX font) {
                    this.font = font;
                }

                public static class NumberBeanXXXXX {
                }

                public static class ShadowBeanXXXXX {
                }

                public static class ParagraphStyleBeanXXXXX {
                }

                public static class PointBeanXXXXX {
                }

                public static class ColorBeanXXXXX {
                }

                public static class SizeBeanXXXXX {
                }

                public static class RectBeanXXXXX {
                }

                /**
                 * Binds the "NSFont" key for the place-name label.
                 */
                public static class FontBeanXXXXX {
                    private NSFontBeanXX NSFont;

                    public NSFontBeanXX getNSFont() {
                        return NSFont;
                    }

                    public void setNSFont(NSFontBeanXX NSFont) {
                        this.NSFont = NSFont;
                    }

                    /**
                     * Size is an int here, as in the title font and unlike the subtitle font;
                     * there is no weight field.
                     */
                    public static class NSFontBeanXX {
                        /**
                         * A fractional JSON size fails to parse into this int; a missing one gives
                         * 0.
                         */
                        private int size;
                        private String fontName;

                        public int getSize() {
                            return size;
                        }

                        public void setSize(int size) {
                            this.size = size;
                        }

                        public String getFontName() {
                            return fontName;
                        }

                        public void setFontName(String fontName) {
                            this.fontName = fontName;
                        }
                    }
                }
            }

            /**
             * Keeps a background color list in its color slot, like the subtitle and title label
             * attributes.
             */
            public static class LabelAttributesBeanXX {
                private NumberBeanXXXX number;
                private ShadowBeanXXXX shadow;
                private ParagraphStyleBeanXXXX paragraphStyle;
                private PointBeanXXXX point;
                private ColorBeanXXXX color;
                private SizeBeanXXXX size;
                private RectBeanXXXX rect;
                private FontBeanXXXX font;

                public NumberBeanXXXX getNumber() {
                    return number;
                }

                public void setNumber(NumberBeanXXXX number) {
                    this.number = number;
                }

                public ShadowBeanXXXX getShadow() {
                    return shadow;
                }

                public void setShadow(ShadowBeanXXXX shadow) {
                    this.shadow = shadow;
                }

                public ParagraphStyleBeanXXXX getParagraphStyle() {
                    return paragraphStyle;
                }

                public void setParagraphStyle(ParagraphStyleBeanXXXX paragraphStyle) {
                    this.paragraphStyle = paragraphStyle;
                }

                public PointBeanXXXX getPoint() {
                    return point;
                }

                public void setPoint(PointBeanXXXX point) {
                    this.point = point;
                }

                public ColorBeanXXXX getColor() {
                    return color;
                }

                public void setColor(ColorBeanXXXX color) {
                    this.color = color;
                }

                public SizeBeanXXXX getSize() {
                    return size;
                }

                public void setSize(SizeBeanXXXX size) {
                    this.size = size;
                }

                public RectBeanXXXX getRect() {
                    return rect;
                }

                public void setRect(RectBeanXXXX rect) {
                    this.rect = rect;
                }

                public FontBeanXXXX getFont() {
                    return font;
                }

                public void setFont(FontBeanXXXX font) {
                    this.font = font;
                }

                public static class NumberBeanXXXX {
                }

                public static class ShadowBeanXXXX {
                }

                public static class ParagraphStyleBeanXXXX {
                }

                public static class PointBeanXXXX {
                }

                /**
                 * The place-name label's color slot, the only one in this bean that declares a
                 * field.
                 */
                public static class ColorBeanXXXX {
                    /**
                     * Stored in array order with no length or range check; null when absent.
                     */
                    private List<Double> backgroundColor;

                    public List<Double> getBackgroundColor() {
                        return backgroundColor;
                    }

                    public void setBackgroundColor(List<Double> backgroundColor) {
                        this.backgroundColor = backgroundColor;
                    }
                }

                public static class SizeBeanXXXX {
                }

                public static class RectBeanXXXX {
                }

                public static class FontBeanXXXX {
                }
            }

            /**
             * Constraint container for the place-name label, in JSON array order.
             */
            public static class LayoutBeanXX {
                private List<ConstraintsBeanXX> constraints;

                public List<ConstraintsBeanXX> getConstraints() {
                    return constraints;
                }

                public void setConstraints(List<ConstraintsBeanXX> constraints) {
                    this.constraints = constraints;
                }

                /**
                 * Has the same seven fields as the other label constraint records.
                 */
                public static class ConstraintsBeanXX {
                    /**
                     * Int again: 1 parses, 1.5 fails, and an absent key gives 0.
                     */
                    private int multiplier;
                    private String firstItem;
                    private String firstAttribute;
                    private String secondAttribute;
                    private String secondItem;
                    private String relation;
                    /**
                     * Reads 0.0 when missing.
                     */
                    private double constant;

                    public String getFirstItem() {
                        return firstItem;
                    }

                    public void setFirstItem(String firstItem) {
                        this.firstItem = firstItem;
                    }

                    public String getFirstAttribute() {
                        return firstAttribute;
                    }

                    public void setFirstAttribute(String firstAttribute) {
                        this.firstAttribute = firstAttribute;
                    }

                    public String getSecondAttribute() {
                        return secondAttribute;
                    }

                    public void setSecondAttribute(String secondAttribute) {
                        this.secondAttribute = secondAttribute;
                    }

                    public String getSecondItem() {
                        return secondItem;
                    }

                    public void setSecondItem(String secondItem) {
                        this.secondItem = secondItem;
                    }

                    public double getConstant() {
                        return constant;
                    }

                    public void setConstant(double constant) {
                        this.constant = constant;
                    }

                    public String getRelation() {
                        return relation;
                    }

                    public void setRelation(String relation) {
                        this.relation = relation;
                    }

                    public int getMultiplier() {
                        return multiplier;
                    }

                    public void setMultiplier(int multiplier) {
                        this.multiplier = multiplier;
                    }
                }
            }
        }

        /**
         * The title slot's layout and styling; the title text itself is in DefaultDataContentBean.
         */
        public static class MLCoverEffectDataKeyTitleBeanX {
            private LabelAttributesBeanXXX labelAttributes;
            /**
             * False when the key is absent.
             */
            private boolean isEditable;
            private LayoutBeanXXX layout;
            /**
             * Held only as a name string, null when not given.
             */
            private String blendBackgroundImage;
            private TextAttributesBeanXXX textAttributes;

            public LabelAttributesBeanXXX getLabelAttributes() {
                return labelAttributes;
            }

            public void setLabelAttributes(LabelAttributesBeanXXX labelAttributes) {
                this.labelAttributes = labelAttributes;
            }

            public boolean isIsEditable() {
                return isEditable;
            }

            public void setIsEditable(boolean isEditable) {
                this.isEditable = isEditable;
            }

            public LayoutBeanXXX getLayout() {
                return layout;
            }

            public void setLayout(LayoutBeanXXX layout) {
                this.layout = layout;
            }

            public String getBlendBackgroundImage() {
                return blendBackgroundImage;
            }

            public void setBlendBackgroundImage(String blendBackgroundImage) {
                this.blendBackgroundImage = blendBackgroundImage;
            }

            public TextAttributesBeanXXX getTextAttributes() {
                return textAttributes;
            }

            public void setTextAttributes(TextAttributesBeanXXX textAttributes) {
                this.textAttributes = textAttributes;
            }

            /**
             * Only the font slot carries a field; the remaining seven are empty classes.
             */
            public static class TextAttributesBeanXXX {
                private NumberBeanXXXXXXX number;
                private ShadowBeanXXXXXXX shadow;
                private ParagraphStyleBeanXXXXXXX paragraphStyle;
                private PointBeanXXXXXXX point;
                private ColorBeanXXXXXXX color;
                private SizeBeanXXXXXXX size;
                private RectBeanXXXXXXX rect;
                private FontBeanXXXXXXX font;

                public NumberBeanXXXXXXX getNumber() {
                    return number;
                }

                public void setNumber(NumberBeanXXXXXXX number) {
                    this.number = number;
                }

                public ShadowBeanXXXXXXX getShadow() {
                    return shadow;
                }

                public void setShadow(ShadowBeanXXXXXXX shadow) {
                    this.shadow = shadow;
                }

                public ParagraphStyleBeanXXXXXXX getParagraphStyle() {
                    return paragraphStyle;
                }

                public void setParagraphStyle(ParagraphStyleBeanXXXXXXX paragraphStyle) {
                    this.paragraphStyle = paragraphStyle;
                }

                public PointBeanXXXXXXX getPoint() {
                    return point;
                }

                public void setPoint(PointBeanXXXXXXX point) {
                    this.point = point;
                }

                public ColorBeanXXXXXXX getColor() {
                    return color;
                }

                public void setColor(ColorBeanXXXXXXX color) {
                    this.color = color;
                }

                public SizeBeanXXXXXXX getSize() {
                    return size;
                }

                public void setSize(SizeBeanXXXXXXX size) {
                    this.size = size;
                }

                public RectBeanXXXXXXX getRect() {
                    return rect;
                }

                public void setRect(RectBeanXXXXXXX rect) {
                    this.rect = rect;
                }

                public FontBeanXXXXXXX getFont() {
                    return font;
                }

                public void setFont(FontBeanXXXXXXX font) {
                    this.font = font;
                }

                public static class NumberBeanXXXXXXX {
                }

                public static class ShadowBeanXXXXXXX {
                }

                public static class ParagraphStyleBeanXXXXXXX {
                }

                public static class PointBeanXXXXXXX {
                }

                public static class ColorBeanXXXXXXX {
                }

                public static class SizeBeanXXXXXXX {
                }

                public static class RectBeanXXXXXXX {
                }

                /**
                 * Binds "NSFont" for the title label.
                 */
                public static class FontBeanXXXXXXX {
                    private NSFontBeanXXX NSFont;

                    public NSFontBeanXXX getNSFont() {
                        return NSFont;
                    }

                    public void setNSFont(NSFontBeanXXX NSFont) {
                        this.NSFont = NSFont;
                    }

                    /**
                     * An int size and a font name, with no weight.
                     */
                    public static class NSFontBeanXXX {
                        /**
                         * Whole numbers only; for example, 24 parses and 24.5 fails. A missing key
                         * gives 0.
                         */
                        private int size;
                        private String fontName;

                        public int getSize() {
                            return size;
                        }

                        public void setSize(int size) {
                            this.size = size;
                        }

                        public String getFontName() {
                            return fontName;
                        }

                        public void setFontName(String fontName) {
                            this.fontName = fontName;
                        }
                    }
                }
            }

            /**
             * Its color slot holds a background color list; all other slots are field-less.
             */
            public static class LabelAttributesBeanXXX {
                private NumberBeanXXXXXX number;
                private ShadowBeanXXXXXX shadow;
                private ParagraphStyleBeanXXXXXX paragraphStyle;
                private PointBeanXXXXXX point;
                private ColorBeanXXXXXX color;
                private SizeBeanXXXXXX size;
                private RectBeanXXXXXX rect;
                private FontBeanXXXXXX font;

                public NumberBeanXXXXXX getNumber() {
                    return number;
                }

                public void setNumber(NumberBeanXXXXXX number) {
                    this.number = number;
                }

                public ShadowBeanXXXXXX getShadow() {
                    return shadow;
                }

                public void setShadow(ShadowBeanXXXXXX shadow) {
                    this.shadow = shadow;
                }

                public ParagraphStyleBeanXXXXXX getParagraphStyle() {
                    return paragraphStyle;
                }

                public void setParagraphStyle(ParagraphStyleBeanXXXXXX paragraphStyle) {
                    this.paragraphStyle = paragraphStyle;
                }

                public PointBeanXXXXXX getPoint() {
                    return point;
                }

                public void setPoint(PointBeanXXXXXX point) {
                    this.point = point;
                }

                public ColorBeanXXXXXX getColor() {
                    return color;
                }

                public void setColor(ColorBeanXXXXXX color) {
                    this.color = color;
                }

                public SizeBeanXXXXXX getSize() {
                    return size;
                }

                public void setSize(SizeBeanXXXXXX size) {
                    this.size = size;
                }

                public RectBeanXXXXXX getRect() {
                    return rect;
                }

                public void setRect(RectBeanXXXXXX rect) {
                    this.rect = rect;
                }

                public FontBeanXXXXXX getFont() {
                    return font;
                }

                public void setFont(FontBeanXXXXXX font) {
                    this.font = font;
                }

                public static class NumberBeanXXXXXX {
                }

                public static class ShadowBeanXXXXXX {
                }

                public static class ParagraphStyleBeanXXXXXX {
                }

                public static class PointBeanXXXXXX {
                }

                /**
                 * The only slot in this bean that keeps data.
                 */
                public static class ColorBeanXXXXXX {
                    /**
                     * Kept as parsed, in order, with no check on how many values it has.
                     */
                    private List<Double> backgroundColor;

                    public List<Double> getBackgroundColor() {
                        return backgroundColor;
                    }

                    public void setBackgroundColor(List<Double> backgroundColor) {
                        this.backgroundColor = backgroundColor;
                    }
                }

                public static class SizeBeanXXXXXX {
                }

                public static class RectBeanXXXXXX {
                }

                public static class FontBeanXXXXXX {
                }
            }

            /**
             * Constraint container for the title label.
             */
            public static class LayoutBeanXXX {
                private List<ConstraintsBeanXXX> constraints;

                public List<ConstraintsBeanXXX> getConstraints() {
                    return constraints;
                }

                public void setConstraints(List<ConstraintsBeanXXX> constraints) {
                    this.constraints = constraints;
                }

                /**
                 * The same seven fields as the other label constraint records.
                 */
                public static class ConstraintsBeanXXX {
                    /**
                     * Declared int; a fractional multiplier fails to parse.
                     */
                    private int multiplier;
                    private String firstItem;
                    private String firstAttribute;
                    private String secondAttribute;
                    private String secondItem;
                    private String relation;
                    /**
                     * 0.0 when absent.
                     */
                    private double constant;

                    public String getFirstItem() {
                        return firstItem;
                    }

                    public void setFirstItem(String firstItem) {
                        this.firstItem = firstItem;
                    }

                    public String getFirstAttribute() {
                        return firstAttribute;
                    }

                    public void setFirstAttribute(String firstAttribute) {
                        this.firstAttribute = firstAttribute;
                    }

                    public String getSecondAttribute() {
                        return secondAttribute;
                    }

                    public void setSecondAttribute(String secondAttribute) {
                        this.secondAttribute = secondAttribute;
                    }

                    public String getSecondItem() {
                        return secondItem;
                    }

                    public void setSecondItem(String secondItem) {
                        this.secondItem = secondItem;
                    }

                    public int getMultiplier() {
                        return multiplier;
                    }

                    public void setMultiplier(int multiplier) {
                        this.multiplier = multiplier;
                    }

                    public double getConstant() {
                        return constant;
                    }

                    public void setConstant(double constant) {
                        this.constant = constant;
                    }

                    public String getRelation() {
                        return relation;
                    }

                    public void setRelation(String relation) {
                        this.relation = relation;
                    }
                }
            }
        }
    }

    /**
     * Two image slots, each with an image name and a zIndex, but with different layout types: the
     * background uses an autoresizing mask and frame, and the watermark uses a constraint list.
     */
    public static class ImageElementsBean {
        /**
         * Null when the JSON has no background object.
         */
        private BackgroundBean background;

        /**
         * Null when the JSON has no watermark object.
         */
        private WatermarkBean watermark;

        public WatermarkBean getWatermark() {
            return watermark;
        }

        public void setWatermark(WatermarkBean watermark) {
            this.watermark = watermark;
        }

        public BackgroundBean getBackground() {
            return background;
        }

        public void setBackground(BackgroundBean background) {
            this.background = background;
        }

        /**
         * A background image placed by a mask and frame, not by constraints.
         */
        public static class BackgroundBean {
            /**
             * Its type has only an autoresizing part; no constraint list exists here.
             */
            private LayoutBeanXXXXX layout;
            /**
             * Held as a name only, null when absent.
             */
            private String imageName;
            /**
             * Kept as given; nothing here orders the two images by it. The getter name getZIndex
             * does not affect binding, since the JSON key is the field name zIndex. It reads 0
             * when missing.
             */
            private int zIndex;

            public int getZIndex() {
                return zIndex;
            }

            public void setZIndex(int zIndex) {
                this.zIndex = zIndex;
            }

            public LayoutBeanXXXXX getLayout() {
                return layout;
            }

            public void setLayout(LayoutBeanXXXXX layout) {
                this.layout = layout;
            }

            public String getImageName() {
                return imageName;
            }

            public void setImageName(String imageName) {
                this.imageName = imageName;
            }

            /**
             * Wraps the autoresizing settings under the key "autoresizing".
             */
            public static class LayoutBeanXXXXX {
                private AutoresizingBean autoresizing;

                public AutoresizingBean getAutoresizing() {
                    return autoresizing;
                }

                public void setAutoresizing(AutoresizingBean autoresizing) {
                    this.autoresizing = autoresizing;
                }

                /**
                 * A mask number and a nested frame list.
                 */
                public static class AutoresizingBean {
                    /**
                     * A raw int that this class neither decodes nor checks; 0 when absent.
                     */
                    private int mask;
                    /**
                     * A list of int lists in JSON order. Inner lists are not checked for length,
                     * and a fractional number inside them fails to parse because the element type
                     * is Integer.
                     */
                    private List<List<Integer>> frame;

                    public int getMask() {
                        return mask;
                    }

                    public void setMask(int mask) {
                        this.mask = mask;
                    }

                    /**
                     * Returns the outer list itself, not a copy; edits to it or its inner lists
                     * change this bean.
                     */
                    public List<List<Integer>> getFrame() {
                        return frame;
                    }

                    public void setFrame(List<List<Integer>> frame) {
                        this.frame = frame;
                    }
                }
            }
        }

        /**
         * A watermark image placed by a constraint list, unlike the background.
         */
        public static class WatermarkBean {
            private LayoutBeanXXXX layout;
            private String imageName;
            /**
             * Same binding and default as the background's zIndex: the key is "zIndex", and a
             * missing key gives 0.
             */
            private int zIndex;

            public LayoutBeanXXXX getLayout() {
                return layout;
            }

            public void setLayout(LayoutBeanXXXX layout) {
                this.layout = layout;
            }

            public String getImageName() {
                return imageName;
            }

            public void setImageName(String imageName) {
                this.imageName = imageName;
            }

            public int getZIndex() {
                return zIndex;
            }

            public void setZIndex(int zIndex) {
                this.zIndex = zIndex;
            }

            /**
             * Constraint container for the watermark, in JSON array order.
             */
            public static class LayoutBeanXXXX {
                private List<ConstraintsBeanXXXX> constraints;

                public List<ConstraintsBeanXXXX> getConstraints() {
                    return constraints;
                }

                public void setConstraints(List<ConstraintsBeanXXXX> constraints) {
                    this.constraints = constraints;
                }

                /**
                 * Like the label constraint records but without a multiplier, so a "multiplier"
                 * key in this array is ignored.
                 */
                public static class ConstraintsBeanXXXX {
                    private String firstItem;
                    private String firstAttribute;
                    private String secondAttribute;
                    private String secondItem;
                    private String relation;
                    /**
                     * 0.0 when absent, which is the same as an explicit zero.
                     */
                    private double constant;

                    public String getFirstItem() {
                        return firstItem;
                    }

                    public void setFirstItem(String firstItem) {
                        this.firstItem = firstItem;
                    }

                    public String getFirstAttribute() {
                        return firstAttribute;
                    }

                    public void setFirstAttribute(String firstAttribute) {
                        this.firstAttribute = firstAttribute;
                    }

                    public String getSecondAttribute() {
                        return secondAttribute;
                    }

                    public void setSecondAttribute(String secondAttribute) {
                        this.secondAttribute = secondAttribute;
                    }

                    public String getSecondItem() {
                        return secondItem;
                    }

                    public void setSecondItem(String secondItem) {
                        this.secondItem = secondItem;
                    }

                    public double getConstant() {
                        return constant;
                    }

                    public void setConstant(double constant) {
                        this.constant = constant;
                    }

                    public String getRelation() {
                        return relation;
                    }

                    public void setRelation(String relation) {
                        this.relation = relation;
                    }
                }
            }
        }
    }
}
