package com.talvetra.molive.impb.bean;

import com.google.protobuf.AbstractMessageLite;
import com.google.protobuf.AbstractParser;
import com.google.protobuf.ByteString;
import com.google.protobuf.CodedInputStream;
import com.google.protobuf.CodedOutputStream;
import com.google.protobuf.Descriptors;
import com.google.protobuf.ExtensionRegistry;
import com.google.protobuf.ExtensionRegistryLite;
import com.google.protobuf.GeneratedMessageV3;
import com.google.protobuf.Internal;
import com.google.protobuf.InvalidProtocolBufferException;
import com.google.protobuf.Message;
import com.google.protobuf.MessageOrBuilder;
import com.google.protobuf.Parser;
import com.google.protobuf.ProtocolMessageEnum;
import com.google.protobuf.RepeatedFieldBuilderV3;
import com.google.protobuf.UnknownFieldSet;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public final class HAUpProtos {
    private HAUpProtos() {
    }

    public static void registerAllExtensions(ExtensionRegistryLite registry) {
    }

    public static void registerAllExtensions(ExtensionRegistry registry) {
        registerAllExtensions((ExtensionRegistryLite) registry);
    }

    public interface SauthOrBuilder extends MessageOrBuilder {
        boolean hasMsgid();

        String getMsgid();

        ByteString getMsgidBytes();

        boolean hasU();

        String getU();

        ByteString getUBytes();

        boolean hasV();

        String getV();

        ByteString getVBytes();

        boolean hasPk();

        String getPk();

        ByteString getPkBytes();

        boolean hasSid();

        String getSid();

        ByteString getSidBytes();

        boolean hasCflag();

        String getCflag();

        ByteString getCflagBytes();

        boolean hasGuest();

        boolean getGuest();

        boolean hasHismsg();

        boolean getHismsg();

        boolean hasRole();

        int getRole();

        boolean hasDeviceid();

        String getDeviceid();

        ByteString getDeviceidBytes();
    }

    public static final class Sauth
            extends GeneratedMessageV3
            implements SauthOrBuilder {

        private static final long serialVersionUID = 0L;
        private int bitField0_;
        public static final int MSGID_FIELD_NUMBER = 1;
        private volatile Object msgid_;
        public static final int U_FIELD_NUMBER = 2;
        private volatile Object u_;
        public static final int V_FIELD_NUMBER = 3;
        private volatile Object v_;
        public static final int PK_FIELD_NUMBER = 4;
        private volatile Object pk_;
        public static final int SID_FIELD_NUMBER = 5;
        private volatile Object sid_;
        public static final int CFLAG_FIELD_NUMBER = 6;
        private volatile Object cflag_;
        public static final int GUEST_FIELD_NUMBER = 7;
        private boolean guest_;
        public static final int HISMSG_FIELD_NUMBER = 8;
        private boolean hismsg_;
        public static final int ROLE_FIELD_NUMBER = 9;
        private int role_;
        public static final int DEVICEID_FIELD_NUMBER = 10;
        private volatile Object deviceid_;
        private byte memoizedIsInitialized = -1;

        private Sauth(GeneratedMessageV3.Builder<?> builder) {
            super(builder);

        }

        private Sauth() {
            msgid_ = "";
            u_ = "";
            v_ = "";
            pk_ = "";
            sid_ = "";
            cflag_ = "";
            guest_ = false;
            hismsg_ = false;
            role_ = 0;
            deviceid_ = "";
        }

        public final UnknownFieldSet getUnknownFields() {
            return this.unknownFields;
        }

        private Sauth(CodedInputStream input, ExtensionRegistryLite extensionRegistry)
                throws InvalidProtocolBufferException {
            this();
            UnknownFieldSet.Builder unknownFields = UnknownFieldSet.newBuilder();

            try {
                boolean done = false;
                while (!done) {
                    int tag = input.readTag();
                    switch (tag) {
                        case 0:
                            done = true;
                            break;
                        case 10:
                            ByteString bs = input.readBytes();
                            this.bitField0_ |= 1;
                            this.msgid_ = bs;
                            break;
                        case 18:
                            bs = input.readBytes();
                            this.bitField0_ |= 2;
                            this.u_ = bs;
                            break;
                        case 26:
                            bs = input.readBytes();
                            this.bitField0_ |= 4;
                            this.v_ = bs;
                            break;
                        case 34:
                            bs = input.readBytes();
                            this.bitField0_ |= 8;
                            this.pk_ = bs;
                            break;
                        case 42:
                            bs = input.readBytes();
                            this.bitField0_ |= 16;
                            this.sid_ = bs;
                            break;
                        case 50:
                            bs = input.readBytes();
                            this.bitField0_ |= 32;
                            this.cflag_ = bs;
                            break;
                        case 56:
                            this.bitField0_ |= 64;
                            this.guest_ = input.readBool();
                            break;
                        case 64:
                            this.bitField0_ |= 128;
                            this.hismsg_ = input.readBool();
                            break;
                        case 72:
                            this.bitField0_ |= 256;
                            this.role_ = input.readInt32();
                            break;
                        case 82:
                            bs = input.readBytes();
                            this.bitField0_ |= 512;
                            this.deviceid_ = bs;
                            break;
                        default:
                            if (!parseUnknownField(input, unknownFields, extensionRegistry, tag)) {
                                done = true;
                            }
                            break;
                    }

                }
            } catch (InvalidProtocolBufferException e) {
                throw e.setUnfinishedMessage(this);
            } catch (IOException e) {
                throw new InvalidProtocolBufferException(e).setUnfinishedMessage(this);
            } finally {
                this.unknownFields = unknownFields.build();
                makeExtensionsImmutable();
            }
        }

        public static final Descriptors.Descriptor getDescriptor() {
            return (Descriptors.Descriptor) HAUpProtos.internal_static_Sauth_descriptor;
        }

        protected GeneratedMessageV3.FieldAccessorTable internalGetFieldAccessorTable() {
            return ((GeneratedMessageV3.FieldAccessorTable) HAUpProtos.internal_static_Sauth_fieldAccessorTable)
                    .ensureFieldAccessorsInitialized(HAUpProtos.Sauth.class, HAUpProtos.Sauth.Builder.class);
        }

        public boolean hasMsgid() {
            return ((this.bitField0_ & 0x1) == 1);
        }

        public String getMsgid() {
            Object ref = this.msgid_;
            if (ref instanceof String) {
                return (String) ref;
            }
            ByteString bs = (ByteString) ref;
            String s = bs.toStringUtf8();

            if (bs.isValidUtf8()) {
                this.msgid_ = s;
            }
            return s;
        }


        public ByteString getMsgidBytes() {
            Object ref = this.msgid_;
            if (ref instanceof String) {
                ByteString b = ByteString.copyFromUtf8((String) ref);

                this.msgid_ = b;
                return b;
            }
            return (ByteString) ref;
        }


        public boolean hasU() {
            return ((this.bitField0_ & 0x2) == 2);
        }

        public String getU() {
            Object ref = this.u_;
            if (ref instanceof String) {
                return (String) ref;
            }
            ByteString bs = (ByteString) ref;
            String s = bs.toStringUtf8();

            if (bs.isValidUtf8()) {
                this.u_ = s;
            }
            return s;
        }


        public ByteString getUBytes() {
            Object ref = this.u_;
            if (ref instanceof String) {
                ByteString b = ByteString.copyFromUtf8((String) ref);

                this.u_ = b;
                return b;
            }
            return (ByteString) ref;
        }


        public boolean hasV() {
            return ((this.bitField0_ & 0x4) == 4);
        }

        public String getV() {
            Object ref = this.v_;
            if (ref instanceof String) {
                return (String) ref;
            }
            ByteString bs = (ByteString) ref;
            String s = bs.toStringUtf8();

            if (bs.isValidUtf8()) {
                this.v_ = s;
            }
            return s;
        }


        public ByteString getVBytes() {
            Object ref = this.v_;
            if (ref instanceof String) {
                ByteString b = ByteString.copyFromUtf8((String) ref);

                this.v_ = b;
                return b;
            }
            return (ByteString) ref;
        }


        public boolean hasPk() {
            return ((this.bitField0_ & 0x8) == 8);
        }

        public String getPk() {
            Object ref = this.pk_;
            if (ref instanceof String) {
                return (String) ref;
            }
            ByteString bs = (ByteString) ref;
            String s = bs.toStringUtf8();

            if (bs.isValidUtf8()) {
                this.pk_ = s;
            }
            return s;
        }


        public ByteString getPkBytes() {
            Object ref = this.pk_;
            if (ref instanceof String) {
                ByteString b = ByteString.copyFromUtf8((String) ref);

                this.pk_ = b;
                return b;
            }
            return (ByteString) ref;
        }


        public boolean hasSid() {
            return ((this.bitField0_ & 0x10) == 16);
        }

        public String getSid() {
            Object ref = this.sid_;
            if (ref instanceof String) {
                return (String) ref;
            }
            ByteString bs = (ByteString) ref;
            String s = bs.toStringUtf8();

            if (bs.isValidUtf8()) {
                this.sid_ = s;
            }
            return s;
        }


        public ByteString getSidBytes() {
            Object ref = this.sid_;
            if (ref instanceof String) {
                ByteString b = ByteString.copyFromUtf8((String) ref);

                this.sid_ = b;
                return b;
            }
            return (ByteString) ref;
        }


        public boolean hasCflag() {
            return ((this.bitField0_ & 0x20) == 32);
        }

        public String getCflag() {
            Object ref = this.cflag_;
            if (ref instanceof String) {
                return (String) ref;
            }
            ByteString bs = (ByteString) ref;
            String s = bs.toStringUtf8();

            if (bs.isValidUtf8()) {
                this.cflag_ = s;
            }
            return s;
        }


        public ByteString getCflagBytes() {
            Object ref = this.cflag_;
            if (ref instanceof String) {
                ByteString b = ByteString.copyFromUtf8((String) ref);

                this.cflag_ = b;
                return b;
            }
            return (ByteString) ref;
        }


        public boolean hasGuest() {
            return ((this.bitField0_ & 0x40) == 64);
        }

        public boolean getGuest() {
            return this.guest_;
        }


        public boolean hasHismsg() {
            return ((this.bitField0_ & 0x80) == 128);
        }

        public boolean getHismsg() {
            return this.hismsg_;
        }


        public boolean hasRole() {
            return ((this.bitField0_ & 0x100) == 256);
        }

        public int getRole() {
            return this.role_;
        }


        public boolean hasDeviceid() {
            return ((this.bitField0_ & 0x200) == 512);
        }

        public String getDeviceid() {
            Object ref = this.deviceid_;
            if (ref instanceof String) {
                return (String) ref;
            }
            ByteString bs = (ByteString) ref;
            String s = bs.toStringUtf8();

            if (bs.isValidUtf8()) {
                this.deviceid_ = s;
            }
            return s;
        }


        public ByteString getDeviceidBytes() {
            Object ref = this.deviceid_;
            if (ref instanceof String) {
                ByteString b = ByteString.copyFromUtf8((String) ref);

                this.deviceid_ = b;
                return b;
            }
            return (ByteString) ref;
        }


        public final boolean isInitialized() {
            byte isInitialized = this.memoizedIsInitialized;
            if (isInitialized == 1) return true;
            if (isInitialized == 0) return false;

            if (!hasMsgid()) {
                this.memoizedIsInitialized = 0;
                return false;
            }
            if (!hasU()) {
                this.memoizedIsInitialized = 0;
                return false;
            }
            if (!hasV()) {
                this.memoizedIsInitialized = 0;
                return false;
            }
            if (!hasPk()) {
                this.memoizedIsInitialized = 0;
                return false;
            }
            if (!hasSid()) {
                this.memoizedIsInitialized = 0;
                return false;
            }
            if (!hasCflag()) {
                this.memoizedIsInitialized = 0;
                return false;
            }
            if (!hasGuest()) {
                this.memoizedIsInitialized = 0;
                return false;
            }
            if (!hasHismsg()) {
                this.memoizedIsInitialized = 0;
                return false;
            }
            if (!hasRole()) {
                this.memoizedIsInitialized = 0;
                return false;
            }
            if (!hasDeviceid()) {
                this.memoizedIsInitialized = 0;
                return false;
            }
            this.memoizedIsInitialized = 1;
            return true;
        }


        public void writeTo(CodedOutputStream output) throws IOException {
            if ((this.bitField0_ & 0x1) == 1) {
                GeneratedMessageV3.writeString(output, 1, this.msgid_);
            }
            if ((this.bitField0_ & 0x2) == 2) {
                GeneratedMessageV3.writeString(output, 2, this.u_);
            }
            if ((this.bitField0_ & 0x4) == 4) {
                GeneratedMessageV3.writeString(output, 3, this.v_);
            }
            if ((this.bitField0_ & 0x8) == 8) {
                GeneratedMessageV3.writeString(output, 4, this.pk_);
            }
            if ((this.bitField0_ & 0x10) == 16) {
                GeneratedMessageV3.writeString(output, 5, this.sid_);
            }
            if ((this.bitField0_ & 0x20) == 32) {
                GeneratedMessageV3.writeString(output, 6, this.cflag_);
            }
            if ((this.bitField0_ & 0x40) == 64) {
                output.writeBool(7, this.guest_);
            }
            if ((this.bitField0_ & 0x80) == 128) {
                output.writeBool(8, this.hismsg_);
            }
            if ((this.bitField0_ & 0x100) == 256) {
                output.writeInt32(9, this.role_);
            }
            if ((this.bitField0_ & 0x200) == 512) {
                GeneratedMessageV3.writeString(output, 10, this.deviceid_);
            }
            this.unknownFields.writeTo(output);
        }


        public int getSerializedSize() {
            int size = this.memoizedSize;
            if (size != -1) return size;

            size = 0;
            if ((this.bitField0_ & 0x1) == 1) {
                size += GeneratedMessageV3.computeStringSize(1, this.msgid_);
            }
            if ((this.bitField0_ & 0x2) == 2) {
                size += GeneratedMessageV3.computeStringSize(2, this.u_);
            }
            if ((this.bitField0_ & 0x4) == 4) {
                size += GeneratedMessageV3.computeStringSize(3, this.v_);
            }

            if ((this.bitField0_ & 0x8) == 8) {
                size += GeneratedMessageV3.computeStringSize(4, this.pk_);
            }

            if ((this.bitField0_ & 0x10) == 16) {
                size += GeneratedMessageV3.computeStringSize(5, this.sid_);
            }

            if ((this.bitField0_ & 0x20) == 32) {
                size += GeneratedMessageV3.computeStringSize(6, this.cflag_);
            }

            if ((this.bitField0_ & 0x40) == 64) {
                size += CodedOutputStream.computeBoolSize(7, this.guest_);
            }

            if ((this.bitField0_ & 0x80) == 128) {
                size += CodedOutputStream.computeBoolSize(8, this.hismsg_);
            }

            if ((this.bitField0_ & 0x100) == 256) {
                size += CodedOutputStream.computeInt32Size(9, this.role_);
            }

            if ((this.bitField0_ & 0x200) == 512) {
                size += GeneratedMessageV3.computeStringSize(10, this.deviceid_);
            }
            size += this.unknownFields.getSerializedSize();
            this.memoizedSize = size;
            return size;
        }


        public boolean equals(Object obj) {
            if (obj == this) {
                return true;
            }
            if (!(obj instanceof HAUpProtos.Sauth)) {
                return super.equals(obj);
            }
            HAUpProtos.Sauth other = (HAUpProtos.Sauth) obj;

            boolean result = true;
            result = (result && hasMsgid() == other.hasMsgid());
            if (hasMsgid()) result = (result && getMsgid().equals(other.getMsgid()));
            result = (result && hasU() == other.hasU());
            if (hasU()) result = (result && getU().equals(other.getU()));
            result = (result && hasV() == other.hasV());
            if (hasV()) result = (result && getV().equals(other.getV()));
            result = (result && hasPk() == other.hasPk());
            if (hasPk()) result = (result && getPk().equals(other.getPk()));
            result = (result && hasSid() == other.hasSid());
            if (hasSid()) result = (result && getSid().equals(other.getSid()));
            result = (result && hasCflag() == other.hasCflag());
            if (hasCflag()) result = (result && getCflag().equals(other.getCflag()));
            result = (result && hasGuest() == other.hasGuest());
            if (hasGuest()) result = (result && (getGuest() == other.getGuest()));
            result = (result && hasHismsg() == other.hasHismsg());
            if (hasHismsg()) result = (result && (getHismsg() == other.getHismsg()));
            result = (result && hasRole() == other.hasRole());
            if (hasRole()) result = (result && getRole() == other.getRole());
            result = (result && hasDeviceid() == other.hasDeviceid());
            if (hasDeviceid()) result = (result && getDeviceid().equals(other.getDeviceid()));
            result = (result && this.unknownFields.equals(other.unknownFields));
            return result;
        }

        public int hashCode() {
            if (this.memoizedHashCode != 0) {
                return this.memoizedHashCode;
            }
            int hash = 41;
            hash = 19 * hash + getDescriptorForType().hashCode();
            if (hasMsgid()) {
                hash = 37 * hash + 1;
                hash = 53 * hash + getMsgid().hashCode();
            }
            if (hasU()) {
                hash = 37 * hash + 2;
                hash = 53 * hash + getU().hashCode();
            }
            if (hasV()) {
                hash = 37 * hash + 3;
                hash = 53 * hash + getV().hashCode();
            }
            if (hasPk()) {
                hash = 37 * hash + 4;
                hash = 53 * hash + getPk().hashCode();
            }
            if (hasSid()) {
                hash = 37 * hash + 5;
                hash = 53 * hash + getSid().hashCode();
            }
            if (hasCflag()) {
                hash = 37 * hash + 6;
                hash = 53 * hash + getCflag().hashCode();
            }
            if (hasGuest()) {
                hash = 37 * hash + 7;
                hash = 53 * hash + Internal.hashBoolean(getGuest());
            }
            if (hasHismsg()) {
                hash = 37 * hash + 8;
                hash = 53 * hash + Internal.hashBoolean(getHismsg());
            }
            if (hasRole()) {
                hash = 37 * hash + 9;
                hash = 53 * hash + getRole();
            }
            if (hasDeviceid()) {
                hash = 37 * hash + 10;
                hash = 53 * hash + getDeviceid().hashCode();
            }
            hash = 29 * hash + this.unknownFields.hashCode();
            this.memoizedHashCode = hash;
            return hash;
        }


        public static Sauth parseFrom(ByteString data)
                throws InvalidProtocolBufferException {
            return (HAUpProtos.Sauth) PARSER.parseFrom(data);
        }


        public static Sauth parseFrom(ByteString data,
                                      ExtensionRegistryLite extensionRegistry)
                throws InvalidProtocolBufferException {
            return (HAUpProtos.Sauth) PARSER.parseFrom(data, extensionRegistry);
        }


        public static Sauth parseFrom(byte[] data)
                throws InvalidProtocolBufferException {
            return (HAUpProtos.Sauth) PARSER.parseFrom(data);
        }


        public static Sauth parseFrom(byte[] data,
                                      ExtensionRegistryLite extensionRegistry)
                throws InvalidProtocolBufferException {
            return (HAUpProtos.Sauth) PARSER.parseFrom(data, extensionRegistry);
        }


        public static Sauth parseFrom(InputStream input) throws IOException {
            return GeneratedMessageV3.parseWithIOException(PARSER, input);
        }


        public static Sauth parseFrom(InputStream input, ExtensionRegistryLite extensionRegistry) throws IOException {
            return GeneratedMessageV3.parseWithIOException(PARSER, input, extensionRegistry);
        }


        public static Sauth parseDelimitedFrom(InputStream input) throws IOException {
            return GeneratedMessageV3.parseDelimitedWithIOException(PARSER, input);
        }


        public static Sauth parseDelimitedFrom(InputStream input, ExtensionRegistryLite extensionRegistry) throws IOException {
            return GeneratedMessageV3.parseDelimitedWithIOException(PARSER, input, extensionRegistry);
        }


        public static Sauth parseFrom(CodedInputStream input)
                throws IOException {
            return GeneratedMessageV3.parseWithIOException(PARSER, input);
        }


        public static Sauth parseFrom(CodedInputStream input, ExtensionRegistryLite extensionRegistry)
                throws IOException {
            return GeneratedMessageV3.parseWithIOException(PARSER, input, extensionRegistry);
        }


        public Builder newBuilderForType() {
            return newBuilder();
        }


        public static Builder newBuilder() {
            return DEFAULT_INSTANCE.toBuilder();
        }


        public static Builder newBuilder(HAUpProtos.Sauth prototype) {
            return DEFAULT_INSTANCE.toBuilder().mergeFrom(prototype);
        }


        public Builder toBuilder() {
            return (this == DEFAULT_INSTANCE) ? new Builder() : new Builder().mergeFrom(this);
        }


        protected Builder newBuilderForType(GeneratedMessageV3.BuilderParent parent) {
            Builder builder = new Builder(parent);
            return builder;
        }

        public static final class Builder extends GeneratedMessageV3.Builder<Builder>
                implements HAUpProtos.SauthOrBuilder {
            public static final Descriptors.Descriptor getDescriptor() {
                return (Descriptors.Descriptor) HAUpProtos.internal_static_Sauth_descriptor;
            }


            protected GeneratedMessageV3.FieldAccessorTable internalGetFieldAccessorTable() {
                return ((GeneratedMessageV3.FieldAccessorTable) HAUpProtos.internal_static_Sauth_fieldAccessorTable)
                        .ensureFieldAccessorsInitialized(HAUpProtos.Sauth.class, HAUpProtos.Sauth.Builder.class);
            }

            private Builder() {
                maybeForceBuilderInitialization();
            }

            private Builder(GeneratedMessageV3.BuilderParent parent) {
                super(parent);
                maybeForceBuilderInitialization();
            }

            private void maybeForceBuilderInitialization() {
                if (HAUpProtos.Sauth.alwaysUseFieldBuilders)
                    ;
            }


            public Builder clear() {
                super.clear();
                this.msgid_ = "";
                this.bitField0_ &= 0xFFFFFFFE;
                this.u_ = "";
                this.bitField0_ &= 0xFFFFFFFD;
                this.v_ = "";
                this.bitField0_ &= 0xFFFFFFFB;
                this.pk_ = "";
                this.bitField0_ &= 0xFFFFFFF7;
                this.sid_ = "";
                this.bitField0_ &= 0xFFFFFFEF;
                this.cflag_ = "";
                this.bitField0_ &= 0xFFFFFFDF;
                this.guest_ = false;
                this.bitField0_ &= 0xFFFFFFBF;
                this.hismsg_ = false;
                this.bitField0_ &= 0xFFFFFF7F;
                this.role_ = 0;
                this.bitField0_ &= 0xFFFFFEFF;
                this.deviceid_ = "";
                this.bitField0_ &= 0xFFFFFDFF;
                return this;
            }


            public Descriptors.Descriptor getDescriptorForType() {
                return (Descriptors.Descriptor) HAUpProtos.internal_static_Sauth_descriptor;
            }


            public HAUpProtos.Sauth getDefaultInstanceForType() {
                return HAUpProtos.Sauth.getDefaultInstance();
            }


            public HAUpProtos.Sauth build() {
                HAUpProtos.Sauth result = buildPartial();
                if (!result.isInitialized()) {
                    throw newUninitializedMessageException(result);
                }
                return result;
            }


            public HAUpProtos.Sauth buildPartial() {
                HAUpProtos.Sauth result = new HAUpProtos.Sauth(this);
                int from_bitField0_ = this.bitField0_;
                int to_bitField0_ = 0;
                if ((from_bitField0_ & 0x1) == 1) {
                    to_bitField0_ |= 1;
                }
                result.msgid_ = this.msgid_;
                if ((from_bitField0_ & 0x2) == 2) {
                    to_bitField0_ |= 2;
                }
                result.u_ = this.u_;
                if ((from_bitField0_ & 0x4) == 4) {
                    to_bitField0_ |= 4;
                }
                result.v_ = this.v_;
                if ((from_bitField0_ & 0x8) == 8) {
                    to_bitField0_ |= 8;
                }
                result.pk_ = this.pk_;
                if ((from_bitField0_ & 0x10) == 16) {
                    to_bitField0_ |= 16;
                }
                result.sid_ = this.sid_;
                if ((from_bitField0_ & 0x20) == 32) {
                    to_bitField0_ |= 32;
                }
                result.cflag_ = this.cflag_;
                if ((from_bitField0_ & 0x40) == 64) {
                    to_bitField0_ |= 64;
                }
                result.guest_ = this.guest_;
                if ((from_bitField0_ & 0x80) == 128) {
                    to_bitField0_ |= 128;
                }
                result.hismsg_ = this.hismsg_;
                if ((from_bitField0_ & 0x100) == 256) {
                    to_bitField0_ |= 256;
                }
                result.role_ = this.role_;
                if ((from_bitField0_ & 0x200) == 512) {
                    to_bitField0_ |= 512;
                }
                result.deviceid_ = this.deviceid_;
                result.bitField0_ = to_bitField0_;
                onBuilt();
                return result;
            }


            public Builder clone() {
                return (Builder) super.clone();
            }


            public Builder setField(Descriptors.FieldDescriptor field, Object value) {
                return (Builder) super.setField(field, value);
            }


            public Builder clearField(Descriptors.FieldDescriptor field) {
                return (Builder) super.clearField(field);
            }


            public Builder clearOneof(Descriptors.OneofDescriptor oneof) {
                return (Builder) super.clearOneof(oneof);
            }


            public Builder setRepeatedField(Descriptors.FieldDescriptor field, int index, Object value) {
                return (Builder) super.setRepeatedField(field, index, value);
            }


            public Builder addRepeatedField(Descriptors.FieldDescriptor field, Object value) {
                return (Builder) super.addRepeatedField(field, value);
            }


            public Builder mergeFrom(Message other) {
                if (other instanceof HAUpProtos.Sauth) {
                    return mergeFrom((HAUpProtos.Sauth) other);
                }
                super.mergeFrom(other);
                return this;
            }

            public Builder mergeFrom(HAUpProtos.Sauth other) {
                if (other == HAUpProtos.Sauth.getDefaultInstance()) return this;
                if (other.hasMsgid()) {
                    this.bitField0_ |= 1;
                    this.msgid_ = other.msgid_;
                    onChanged();
                }
                if (other.hasU()) {
                    this.bitField0_ |= 2;
                    this.u_ = other.u_;
                    onChanged();
                }
                if (other.hasV()) {
                    this.bitField0_ |= 4;
                    this.v_ = other.v_;
                    onChanged();
                }
                if (other.hasPk()) {
                    this.bitField0_ |= 8;
                    this.pk_ = other.pk_;
                    onChanged();
                }
                if (other.hasSid()) {
                    this.bitField0_ |= 16;
                    this.sid_ = other.sid_;
                    onChanged();
                }
                if (other.hasCflag()) {
                    this.bitField0_ |= 32;
                    this.cflag_ = other.cflag_;
                    onChanged();
                }
                if (other.hasGuest()) {
                    setGuest(other.getGuest());
                }
                if (other.hasHismsg()) {
                    setHismsg(other.getHismsg());
                }
                if (other.hasRole()) {
                    setRole(other.getRole());
                }
                if (other.hasDeviceid()) {
                    this.bitField0_ |= 512;
                    this.deviceid_ = other.deviceid_;
                    onChanged();
                }
                mergeUnknownFields(other.unknownFields);
                onChanged();
                return this;
            }


            public final boolean isInitialized() {
                if (!hasMsgid()) return false;
                if (!hasU()) return false;
                if (!hasV()) return false;
                if (!hasPk()) return false;
                if (!hasSid()) return false;
                if (!hasCflag()) return false;
                if (!hasGuest()) return false;
                if (!hasHismsg()) return false;
                if (!hasRole()) return false;
                if (!hasDeviceid()) {
                    return false;
                }
                return true;
            }


            public Builder mergeFrom(CodedInputStream input, ExtensionRegistryLite extensionRegistry)
                    throws IOException {
                HAUpProtos.Sauth parsedMessage = null;
                try {
                    parsedMessage = (HAUpProtos.Sauth) HAUpProtos.Sauth.PARSER.parsePartialFrom(input, extensionRegistry);
                } catch (InvalidProtocolBufferException e) {
                    parsedMessage = (HAUpProtos.Sauth) e.getUnfinishedMessage();
                    throw e.unwrapIOException();
                } finally {

                    if (parsedMessage != null) {
                        mergeFrom(parsedMessage);
                    }
                }
                return this;
            }

            private int bitField0_;
            private Object msgid_ = "";


            public boolean hasMsgid() {
                return ((this.bitField0_ & 0x1) == 1);
            }

            public String getMsgid() {
                Object ref = this.msgid_;
                if (!(ref instanceof String)) {
                    ByteString bs = (ByteString) ref;
                    String s = bs.toStringUtf8();

                    if (bs.isValidUtf8()) {
                        this.msgid_ = s;
                    }
                    return s;
                }
                return (String) ref;
            }


            public ByteString getMsgidBytes() {
                Object ref = this.msgid_;
                if (ref instanceof String) {
                    ByteString b = ByteString.copyFromUtf8((String) ref);

                    this.msgid_ = b;
                    return b;
                }
                return (ByteString) ref;
            }

            public Builder setMsgid(String value) {
                if (value == null) {
                    throw new NullPointerException();
                }
                this.bitField0_ |= 1;
                this.msgid_ = value;
                onChanged();
                return this;
            }

            public Builder clearMsgid() {
                this.bitField0_ &= 0xFFFFFFFE;
                this.msgid_ = HAUpProtos.Sauth.getDefaultInstance().getMsgid();
                onChanged();
                return this;
            }


            public Builder setMsgidBytes(ByteString value) {
                if (value == null) {
                    throw new NullPointerException();
                }
                this.bitField0_ |= 1;
                this.msgid_ = value;
                onChanged();
                return this;
            }


            private Object u_ = "";


            public boolean hasU() {
                return ((this.bitField0_ & 0x2) == 2);
            }

            public String getU() {
                Object ref = this.u_;
                if (!(ref instanceof String)) {
                    ByteString bs = (ByteString) ref;
                    String s = bs.toStringUtf8();

                    if (bs.isValidUtf8()) {
                        this.u_ = s;
                    }
                    return s;
                }
                return (String) ref;
            }


            public ByteString getUBytes() {
                Object ref = this.u_;
                if (ref instanceof String) {
                    ByteString b = ByteString.copyFromUtf8((String) ref);

                    this.u_ = b;
                    return b;
                }
                return (ByteString) ref;
            }

            public Builder setU(String value) {
                if (value == null) {
                    throw new NullPointerException();
                }
                this.bitField0_ |= 2;
                this.u_ = value;
                onChanged();
                return this;
            }

            public Builder clearU() {
                this.bitField0_ &= 0xFFFFFFFD;
                this.u_ = HAUpProtos.Sauth.getDefaultInstance().getU();
                onChanged();
                return this;
            }


            public Builder setUBytes(ByteString value) {
                if (value == null) {
                    throw new NullPointerException();
                }
                this.bitField0_ |= 2;
                this.u_ = value;
                onChanged();
                return this;
            }


            private Object v_ = "";


            public boolean hasV() {
                return ((this.bitField0_ & 0x4) == 4);
            }

            public String getV() {
                Object ref = this.v_;
                if (!(ref instanceof String)) {
                    ByteString bs = (ByteString) ref;
                    String s = bs.toStringUtf8();

                    if (bs.isValidUtf8()) {
                        this.v_ = s;
                    }
                    return s;
                }
                return (String) ref;
            }


            public ByteString getVBytes() {
                Object ref = this.v_;
                if (ref instanceof String) {
                    ByteString b = ByteString.copyFromUtf8((String) ref);

                    this.v_ = b;
                    return b;
                }
                return (ByteString) ref;
            }

            public Builder setV(String value) {
                if (value == null) {
                    throw new NullPointerException();
                }
                this.bitField0_ |= 4;
                this.v_ = value;
                onChanged();
                return this;
            }

            public Builder clearV() {
                this.bitField0_ &= 0xFFFFFFFB;
                this.v_ = HAUpProtos.Sauth.getDefaultInstance().getV();
                onChanged();
                return this;
            }


            public Builder setVBytes(ByteString value) {
                if (value == null) {
                    throw new NullPointerException();
                }
                this.bitField0_ |= 4;
                this.v_ = value;
                onChanged();
                return this;
            }


            private Object pk_ = "";


            public boolean hasPk() {
                return ((this.bitField0_ & 0x8) == 8);
            }

            public String getPk() {
                Object ref = this.pk_;
                if (!(ref instanceof String)) {
                    ByteString bs = (ByteString) ref;
                    String s = bs.toStringUtf8();

                    if (bs.isValidUtf8()) {
                        this.pk_ = s;
                    }
                    return s;
                }
                return (String) ref;
            }


            public ByteString getPkBytes() {
                Object ref = this.pk_;
                if (ref instanceof String) {
                    ByteString b = ByteString.copyFromUtf8((String) ref);

                    this.pk_ = b;
                    return b;
                }
                return (ByteString) ref;
            }

            public Builder setPk(String value) {
                if (value == null) {
                    throw new NullPointerException();
                }
                this.bitField0_ |= 8;
                this.pk_ = value;
                onChanged();
                return this;
            }

            public Builder clearPk() {
                this.bitField0_ &= 0xFFFFFFF7;
                this.pk_ = HAUpProtos.Sauth.getDefaultInstance().getPk();
                onChanged();
                return this;
            }


            public Builder setPkBytes(ByteString value) {
                if (value == null) {
                    throw new NullPointerException();
                }
                this.bitField0_ |= 8;
                this.pk_ = value;
                onChanged();
                return this;
            }


            private Object sid_ = "";


            public boolean hasSid() {
                return ((this.bitField0_ & 0x10) == 16);
            }

            public String getSid() {
                Object ref = this.sid_;
                if (!(ref instanceof String)) {
                    ByteString bs = (ByteString) ref;
                    String s = bs.toStringUtf8();

                    if (bs.isValidUtf8()) {
                        this.sid_ = s;
                    }
                    return s;
                }
                return (String) ref;
            }


            public ByteString getSidBytes() {
                Object ref = this.sid_;
                if (ref instanceof String) {
                    ByteString b = ByteString.copyFromUtf8((String) ref);

                    this.sid_ = b;
                    return b;
                }
                return (ByteString) ref;
            }

            public Builder setSid(String value) {
                if (value == null) {
                    throw new NullPointerException();
                }
                this.bitField0_ |= 16;
                this.sid_ = value;
                onChanged();
                return this;
            }

            public Builder clearSid() {
                this.bitField0_ &= 0xFFFFFFEF;
                this.sid_ = HAUpProtos.Sauth.getDefaultInstance().getSid();
                onChanged();
                return this;
            }


            public Builder setSidBytes(ByteString value) {
                if (value == null) {
                    throw new NullPointerException();
                }
                this.bitField0_ |= 16;
                this.sid_ = value;
                onChanged();
                return this;
            }


            private Object cflag_ = "";


            public boolean hasCflag() {
                return ((this.bitField0_ & 0x20) == 32);
            }

            public String getCflag() {
                Object ref = this.cflag_;
                if (!(ref instanceof String)) {
                    ByteString bs = (ByteString) ref;
                    String s = bs.toStringUtf8();

                    if (bs.isValidUtf8()) {
                        this.cflag_ = s;
                    }
                    return s;
                }
                return (String) ref;
            }


            public ByteString getCflagBytes() {
                Object ref = this.cflag_;
                if (ref instanceof String) {
                    ByteString b = ByteString.copyFromUtf8((String) ref);

                    this.cflag_ = b;
                    return b;
                }
                return (ByteString) ref;
            }

            public Builder setCflag(String value) {
                if (value == null) {
                    throw new NullPointerException();
                }
                this.bitField0_ |= 32;
                this.cflag_ = value;
                onChanged();
                return this;
            }

            public Builder clearCflag() {
                this.bitField0_ &= 0xFFFFFFDF;
                this.cflag_ = HAUpProtos.Sauth.getDefaultInstance().getCflag();
                onChanged();
                return this;
            }


            public Builder setCflagBytes(ByteString value) {
                if (value == null) {
                    throw new NullPointerException();
                }
                this.bitField0_ |= 32;
                this.cflag_ = value;
                onChanged();
                return this;
            }


            private boolean guest_;


            public boolean hasGuest() {
                return ((this.bitField0_ & 0x40) == 64);
            }

            public boolean getGuest() {
                return this.guest_;
            }

            public Builder setGuest(boolean value) {
                this.bitField0_ |= 64;
                this.guest_ = value;
                onChanged();
                return this;
            }

            public Builder clearGuest() {
                this.bitField0_ &= 0xFFFFFFBF;
                this.guest_ = false;
                onChanged();
                return this;
            }


            private boolean hismsg_;


            public boolean hasHismsg() {
                return ((this.bitField0_ & 0x80) == 128);
            }

            public boolean getHismsg() {
                return this.hismsg_;
            }

            public Builder setHismsg(boolean value) {
                this.bitField0_ |= 128;
                this.hismsg_ = value;
                onChanged();
                return this;
            }

            public Builder clearHismsg() {
                this.bitField0_ &= 0xFFFFFF7F;
                this.hismsg_ = false;
                onChanged();
                return this;
            }


            private int role_;


            public boolean hasRole() {
                return ((this.bitField0_ & 0x100) == 256);
            }

            public int getRole() {
                return this.role_;
            }

            public Builder setRole(int value) {
                this.bitField0_ |= 256;
                this.role_ = value;
                onChanged();
                return this;
            }

            public Builder clearRole() {
                this.bitField0_ &= 0xFFFFFEFF;
                this.role_ = 0;
                onChanged();
                return this;
            }


            private Object deviceid_ = "";


            public boolean hasDeviceid() {
                return ((this.bitField0_ & 0x200) == 512);
            }

            public String getDeviceid() {
                Object ref = this.deviceid_;
                if (!(ref instanceof String)) {
                    ByteString bs = (ByteString) ref;
                    String s = bs.toStringUtf8();

                    if (bs.isValidUtf8()) {
                        this.deviceid_ = s;
                    }
                    return s;
                }
                return (String) ref;
            }


            public ByteString getDeviceidBytes() {
                Object ref = this.deviceid_;
                if (ref instanceof String) {
                    ByteString b = ByteString.copyFromUtf8((String) ref);

                    this.deviceid_ = b;
                    return b;
                }
                return (ByteString) ref;
            }

            public Builder setDeviceid(String value) {
                if (value == null) {
                    throw new NullPointerException();
                }
                this.bitField0_ |= 512;
                this.deviceid_ = value;
                onChanged();
                return this;
            }

            public Builder clearDeviceid() {
                this.bitField0_ &= 0xFFFFFDFF;
                this.deviceid_ = HAUpProtos.Sauth.getDefaultInstance().getDeviceid();
                onChanged();
                return this;
            }


            public Builder setDeviceidBytes(ByteString value) {
                if (value == null) {
                    throw new NullPointerException();
                }
                this.bitField0_ |= 512;
                this.deviceid_ = value;
                onChanged();
                return this;
            }


            public final Builder setUnknownFields(UnknownFieldSet unknownFields) {
                return (Builder) super.setUnknownFields(unknownFields);
            }


            public final Builder mergeUnknownFields(UnknownFieldSet unknownFields) {
                return (Builder) super.mergeUnknownFields(unknownFields);
            }

        }


        private static final HAUpProtos.Sauth DEFAULT_INSTANCE = new HAUpProtos.Sauth();

        public static HAUpProtos.Sauth getDefaultInstance() {
            return DEFAULT_INSTANCE;
        }


        @Deprecated
        public static final Parser<Sauth> PARSER = new AbstractParser<Sauth>() {
            public HAUpProtos.Sauth parsePartialFrom(CodedInputStream input, ExtensionRegistryLite extensionRegistry)
                    throws InvalidProtocolBufferException {
                return new HAUpProtos.Sauth(input, extensionRegistry);
            }
        };

        public static Parser<Sauth> parser() {
            return PARSER;
        }


        public Parser<Sauth> getParserForType() {
            return PARSER;
        }


        public HAUpProtos.Sauth getDefaultInstanceForType() {
            return DEFAULT_INSTANCE;
        }
    }

    public interface SyncMsgLvOrBuilder extends MessageOrBuilder {
        boolean hasMsgid();

        String getMsgid();

        ByteString getMsgidBytes();

        List<Long> getSyncMsglvsList();

        int getSyncMsglvsCount();

        long getSyncMsglvs(int index);
    }

    public static final class SyncMsgLv
            extends GeneratedMessageV3
            implements SyncMsgLvOrBuilder {

        private static final long serialVersionUID = 0L;
        private int bitField0_;
        public static final int MSGID_FIELD_NUMBER = 1;
        private volatile Object msgid_;
        public static final int SYNC_MSGLVS_FIELD_NUMBER = 2;
        private List<Long> syncMsglvs_;
        private byte memoizedIsInitialized = -1;

        private SyncMsgLv(GeneratedMessageV3.Builder<?> builder) {
            super(builder);

        }

        private SyncMsgLv() {
            msgid_ = "";
            syncMsglvs_ = Collections.emptyList();
        }

        public final UnknownFieldSet getUnknownFields() {
            return this.unknownFields;
        }

        private SyncMsgLv(CodedInputStream input, ExtensionRegistryLite extensionRegistry)
                throws InvalidProtocolBufferException {
            this();
            int mutable_bitField0_ = 0;
            UnknownFieldSet.Builder unknownFields = UnknownFieldSet.newBuilder();

            try {
                boolean done = false;
                while (!done) {
                    int tag = input.readTag();
                    switch (tag) {
                        case 0:
                            done = true;
                            break;
                        case 10:
                            ByteString bs = input.readBytes();
                            this.bitField0_ |= 1;
                            this.msgid_ = bs;
                            break;
                        case 16:
                            if ((mutable_bitField0_ & 0x2) != 2) {
                                this.syncMsglvs_ = new ArrayList<Long>();
                                mutable_bitField0_ |= 2;
                            }
                            this.syncMsglvs_.add(Long.valueOf(input.readInt64()));
                            break;
                        case 18: {
                            int length = input.readRawVarint32();
                            int limit = input.pushLimit(length);
                            if ((mutable_bitField0_ & 0x2) != 2 && input.getBytesUntilLimit() > 0) {
                                this.syncMsglvs_ = new ArrayList<Long>();
                                mutable_bitField0_ |= 2;
                            }
                            while (input.getBytesUntilLimit() > 0) {
                                this.syncMsglvs_.add(Long.valueOf(input.readInt64()));
                            }
                            input.popLimit(limit);
                            break;
                        }
                        default:
                            if (!parseUnknownField(input, unknownFields, extensionRegistry, tag)) {
                                done = true;
                            }
                            break;
                    }

                }
            } catch (InvalidProtocolBufferException e) {
                throw e.setUnfinishedMessage(this);
            } catch (IOException e) {
                throw new InvalidProtocolBufferException(e).setUnfinishedMessage(this);
            } finally {
                if ((mutable_bitField0_ & 0x2) == 2) {
                    this.syncMsglvs_ = Collections.unmodifiableList(this.syncMsglvs_);
                }
                this.unknownFields = unknownFields.build();
                makeExtensionsImmutable();
            }
        }


        public static final Descriptors.Descriptor getDescriptor() {
            return (Descriptors.Descriptor) HAUpProtos.internal_static_SyncMsgLv_descriptor;
        }


        protected GeneratedMessageV3.FieldAccessorTable internalGetFieldAccessorTable() {
            return ((GeneratedMessageV3.FieldAccessorTable) HAUpProtos.internal_static_SyncMsgLv_fieldAccessorTable)
                    .ensureFieldAccessorsInitialized(HAUpProtos.SyncMsgLv.class, HAUpProtos.SyncMsgLv.Builder.class);
        }

        public boolean hasMsgid() {
            return ((this.bitField0_ & 0x1) == 1);
        }

        public String getMsgid() {
            Object ref = this.msgid_;
            if (ref instanceof String) {
                return (String) ref;
            }
            ByteString bs = (ByteString) ref;
            String s = bs.toStringUtf8();

            if (bs.isValidUtf8()) {
                this.msgid_ = s;
            }
            return s;
        }


        public ByteString getMsgidBytes() {
            Object ref = this.msgid_;
            if (ref instanceof String) {
                ByteString b = ByteString.copyFromUtf8((String) ref);

                this.msgid_ = b;
                return b;
            }
            return (ByteString) ref;
        }


        public List<Long> getSyncMsglvsList() {
            return this.syncMsglvs_;
        }


        public int getSyncMsglvsCount() {
            return this.syncMsglvs_.size();
        }


        public long getSyncMsglvs(int index) {
            return ((Long) this.syncMsglvs_.get(index)).longValue();
        }


        public final boolean isInitialized() {
            byte isInitialized = this.memoizedIsInitialized;
            if (isInitialized == 1) return true;
            if (isInitialized == 0) return false;

            if (!hasMsgid()) {
                this.memoizedIsInitialized = 0;
                return false;
            }
            this.memoizedIsInitialized = 1;
            return true;
        }


        public void writeTo(CodedOutputStream output) throws IOException {
            if ((this.bitField0_ & 0x1) == 1) {
                GeneratedMessageV3.writeString(output, 1, this.msgid_);
            }
            for (int i = 0; i < this.syncMsglvs_.size(); i++) {
                output.writeInt64(2, ((Long) this.syncMsglvs_.get(i)).longValue());
            }
            this.unknownFields.writeTo(output);
        }


        public int getSerializedSize() {
            int size = this.memoizedSize;
            if (size != -1) return size;

            size = 0;
            if ((this.bitField0_ & 0x1) == 1) {
                size += GeneratedMessageV3.computeStringSize(1, this.msgid_);
            }
            int dataSize = 0;
            for (int i = 0; i < this.syncMsglvs_.size(); i++) {
                dataSize += CodedOutputStream.computeInt64SizeNoTag(((Long) this.syncMsglvs_.get(i)).longValue());
            }

            size += dataSize;
            size += 1 * getSyncMsglvsList().size();
            size += this.unknownFields.getSerializedSize();
            this.memoizedSize = size;
            return size;
        }


        public boolean equals(Object obj) {
            if (obj == this) {
                return true;
            }
            if (!(obj instanceof HAUpProtos.SyncMsgLv)) {
                return super.equals(obj);
            }
            HAUpProtos.SyncMsgLv other = (HAUpProtos.SyncMsgLv) obj;

            boolean result = true;
            result = (result && hasMsgid() == other.hasMsgid());
            if (hasMsgid()) result = (result && getMsgid().equals(other.getMsgid()));
            result = (result && getSyncMsglvsList().equals(other.getSyncMsglvsList()));
            result = (result && this.unknownFields.equals(other.unknownFields));
            return result;
        }

        public int hashCode() {
            if (this.memoizedHashCode != 0) {
                return this.memoizedHashCode;
            }
            int hash = 41;
            hash = 19 * hash + getDescriptorForType().hashCode();
            if (hasMsgid()) {
                hash = 37 * hash + 1;
                hash = 53 * hash + getMsgid().hashCode();
            }
            if (getSyncMsglvsCount() > 0) {
                hash = 37 * hash + 2;
                hash = 53 * hash + getSyncMsglvsList().hashCode();
            }
            hash = 29 * hash + this.unknownFields.hashCode();
            this.memoizedHashCode = hash;
            return hash;
        }


        public static HAUpProtos.SyncMsgLv parseFrom(ByteString data)
                throws InvalidProtocolBufferException {
            return (HAUpProtos.SyncMsgLv) PARSER.parseFrom(data);
        }


        public static HAUpProtos.SyncMsgLv parseFrom(ByteString data, ExtensionRegistryLite extensionRegistry)
                throws InvalidProtocolBufferException {
            return (HAUpProtos.SyncMsgLv) PARSER.parseFrom(data, extensionRegistry);
        }


        public static HAUpProtos.SyncMsgLv parseFrom(byte[] data)
                throws InvalidProtocolBufferException {
            return (HAUpProtos.SyncMsgLv) PARSER.parseFrom(data);
        }


        public static HAUpProtos.SyncMsgLv parseFrom(byte[] data, ExtensionRegistryLite extensionRegistry)
                throws InvalidProtocolBufferException {
            return (HAUpProtos.SyncMsgLv) PARSER.parseFrom(data, extensionRegistry);
        }


        public static HAUpProtos.SyncMsgLv parseFrom(InputStream input) throws IOException {
            return GeneratedMessageV3.parseWithIOException(PARSER, input);
        }


        public static HAUpProtos.SyncMsgLv parseFrom(InputStream input, ExtensionRegistryLite extensionRegistry)
                throws IOException {
            return GeneratedMessageV3.parseWithIOException(PARSER, input, extensionRegistry);
        }


        public static HAUpProtos.SyncMsgLv parseDelimitedFrom(InputStream input) throws IOException {
            return GeneratedMessageV3.parseDelimitedWithIOException(PARSER, input);
        }


        public static HAUpProtos.SyncMsgLv parseDelimitedFrom(InputStream input, ExtensionRegistryLite extensionRegistry) throws IOException {
            return GeneratedMessageV3.parseDelimitedWithIOException(PARSER, input, extensionRegistry);
        }


        public static HAUpProtos.SyncMsgLv parseFrom(CodedInputStream input)
                throws IOException {
            return GeneratedMessageV3.parseWithIOException(PARSER, input);
        }


        public static HAUpProtos.SyncMsgLv parseFrom(CodedInputStream input, ExtensionRegistryLite extensionRegistry)
                throws IOException {
            return GeneratedMessageV3.parseWithIOException(PARSER, input, extensionRegistry);
        }


        public Builder newBuilderForType() {
            return newBuilder();
        }


        public static Builder newBuilder() {
            return DEFAULT_INSTANCE.toBuilder();
        }


        public static Builder newBuilder(HAUpProtos.SyncMsgLv prototype) {
            return DEFAULT_INSTANCE.toBuilder().mergeFrom(prototype);
        }


        public Builder toBuilder() {
            return (this == DEFAULT_INSTANCE) ? new Builder() : new Builder().mergeFrom(this);
        }


        protected Builder newBuilderForType(GeneratedMessageV3.BuilderParent parent) {
            Builder builder = new Builder(parent);
            return builder;
        }

        public static final class Builder extends GeneratedMessageV3.Builder<Builder>
                implements HAUpProtos.SyncMsgLvOrBuilder {
            private int bitField0_;

            public static final Descriptors.Descriptor getDescriptor() {
                return (Descriptors.Descriptor) HAUpProtos.internal_static_SyncMsgLv_descriptor;
            }


            protected GeneratedMessageV3.FieldAccessorTable internalGetFieldAccessorTable() {
                return ((GeneratedMessageV3.FieldAccessorTable) HAUpProtos.internal_static_SyncMsgLv_fieldAccessorTable)
                        .ensureFieldAccessorsInitialized(HAUpProtos.SyncMsgLv.class, HAUpProtos.SyncMsgLv.Builder.class);
            }

            private Builder() {
                maybeForceBuilderInitialization();
            }

            private Builder(GeneratedMessageV3.BuilderParent parent) {
                super(parent);
                maybeForceBuilderInitialization();
            }

            private void maybeForceBuilderInitialization() {
                if (HAUpProtos.SyncMsgLv.alwaysUseFieldBuilders)
                    ;
            }


            public Builder clear() {
                super.clear();
                this.msgid_ = "";
                this.bitField0_ &= 0xFFFFFFFE;
                this.syncMsglvs_ = Collections.emptyList();
                this.bitField0_ &= 0xFFFFFFFD;
                return this;
            }


            public Descriptors.Descriptor getDescriptorForType() {
                return (Descriptors.Descriptor) HAUpProtos.internal_static_SyncMsgLv_descriptor;
            }


            public HAUpProtos.SyncMsgLv getDefaultInstanceForType() {
                return HAUpProtos.SyncMsgLv.getDefaultInstance();
            }


            public HAUpProtos.SyncMsgLv build() {
                HAUpProtos.SyncMsgLv result = buildPartial();
                if (!result.isInitialized()) {
                    throw newUninitializedMessageException(result);
                }
                return result;
            }


            public HAUpProtos.SyncMsgLv buildPartial() {
                HAUpProtos.SyncMsgLv result = new HAUpProtos.SyncMsgLv(this);
                int from_bitField0_ = this.bitField0_;
                int to_bitField0_ = 0;
                if ((from_bitField0_ & 0x1) == 1) {
                    to_bitField0_ |= 1;
                }
                result.msgid_ = this.msgid_;
                if ((this.bitField0_ & 0x2) == 2) {
                    this.syncMsglvs_ = Collections.unmodifiableList(this.syncMsglvs_);
                    this.bitField0_ &= 0xFFFFFFFD;
                }
                result.syncMsglvs_ = this.syncMsglvs_;
                result.bitField0_ = to_bitField0_;
                onBuilt();
                return result;
            }


            public Builder clone() {
                return (Builder) super.clone();
            }


            public Builder setField(Descriptors.FieldDescriptor field, Object value) {
                return (Builder) super.setField(field, value);
            }


            public Builder clearField(Descriptors.FieldDescriptor field) {
                return (Builder) super.clearField(field);
            }


            public Builder clearOneof(Descriptors.OneofDescriptor oneof) {
                return (Builder) super.clearOneof(oneof);
            }


            public Builder setRepeatedField(Descriptors.FieldDescriptor field, int index, Object value) {
                return (Builder) super.setRepeatedField(field, index, value);
            }


            public Builder addRepeatedField(Descriptors.FieldDescriptor field, Object value) {
                return (Builder) super.addRepeatedField(field, value);
            }


            public Builder mergeFrom(Message other) {
                if (other instanceof HAUpProtos.SyncMsgLv) {
                    return mergeFrom((HAUpProtos.SyncMsgLv) other);
                }
                super.mergeFrom(other);
                return this;
            }

            public Builder mergeFrom(HAUpProtos.SyncMsgLv other) {
                if (other == HAUpProtos.SyncMsgLv.getDefaultInstance()) return this;
                if (other.hasMsgid()) {
                    this.bitField0_ |= 1;
                    this.msgid_ = other.msgid_;
                    onChanged();
                }
                if (!other.syncMsglvs_.isEmpty()) {
                    if (this.syncMsglvs_.isEmpty()) {
                        this.syncMsglvs_ = other.syncMsglvs_;
                        this.bitField0_ &= 0xFFFFFFFD;
                    } else {
                        ensureSyncMsglvsIsMutable();
                        this.syncMsglvs_.addAll(other.syncMsglvs_);
                    }
                    onChanged();
                }
                mergeUnknownFields(other.unknownFields);
                onChanged();
                return this;
            }


            public final boolean isInitialized() {
                if (!hasMsgid()) return false;
                return true;
            }


            public Builder mergeFrom(CodedInputStream input, ExtensionRegistryLite extensionRegistry)
                    throws IOException {
                HAUpProtos.SyncMsgLv parsedMessage = null;
                try {
                    parsedMessage = (HAUpProtos.SyncMsgLv) HAUpProtos.SyncMsgLv.PARSER.parsePartialFrom(input, extensionRegistry);
                } catch (InvalidProtocolBufferException e) {
                    parsedMessage = (HAUpProtos.SyncMsgLv) e.getUnfinishedMessage();
                    throw e.unwrapIOException();
                } finally {

                    if (parsedMessage != null) {
                        mergeFrom(parsedMessage);
                    }
                }
                return this;
            }

            private Object msgid_ = "";


            public boolean hasMsgid() {
                return ((this.bitField0_ & 0x1) == 1);
            }

            public String getMsgid() {
                Object ref = this.msgid_;
                if (!(ref instanceof String)) {
                    ByteString bs = (ByteString) ref;
                    String s = bs.toStringUtf8();

                    if (bs.isValidUtf8()) {
                        this.msgid_ = s;
                    }
                    return s;
                }
                return (String) ref;
            }


            public ByteString getMsgidBytes() {
                Object ref = this.msgid_;
                if (ref instanceof String) {
                    ByteString b = ByteString.copyFromUtf8((String) ref);

                    this.msgid_ = b;
                    return b;
                }
                return (ByteString) ref;
            }

            public Builder setMsgid(String value) {
                if (value == null) {
                    throw new NullPointerException();
                }
                this.bitField0_ |= 1;
                this.msgid_ = value;
                onChanged();
                return this;
            }

            public Builder clearMsgid() {
                this.bitField0_ &= 0xFFFFFFFE;
                this.msgid_ = HAUpProtos.SyncMsgLv.getDefaultInstance().getMsgid();
                onChanged();
                return this;
            }


            public Builder setMsgidBytes(ByteString value) {
                if (value == null) {
                    throw new NullPointerException();
                }
                this.bitField0_ |= 1;
                this.msgid_ = value;
                onChanged();
                return this;
            }


            private List<Long> syncMsglvs_ = Collections.emptyList();

            private void ensureSyncMsglvsIsMutable() {
                if ((this.bitField0_ & 0x2) != 2) {
                    this.syncMsglvs_ = new ArrayList<Long>(this.syncMsglvs_);
                    this.bitField0_ |= 2;
                }
            }


            public List<Long> getSyncMsglvsList() {
                return Collections.unmodifiableList(this.syncMsglvs_);
            }


            public int getSyncMsglvsCount() {
                return this.syncMsglvs_.size();
            }


            public long getSyncMsglvs(int index) {
                return ((Long) this.syncMsglvs_.get(index)).longValue();
            }


            public Builder setSyncMsglvs(int index, long value) {
                ensureSyncMsglvsIsMutable();
                this.syncMsglvs_.set(index, Long.valueOf(value));
                onChanged();
                return this;
            }


            public Builder addSyncMsglvs(long value) {
                ensureSyncMsglvsIsMutable();
                this.syncMsglvs_.add(Long.valueOf(value));
                onChanged();
                return this;
            }


            public Builder addAllSyncMsglvs(Iterable<? extends Long> values) {
                ensureSyncMsglvsIsMutable();
                AbstractMessageLite.Builder.addAll(values, this.syncMsglvs_);
                onChanged();
                return this;
            }


            public Builder clearSyncMsglvs() {
                this.syncMsglvs_ = Collections.emptyList();
                this.bitField0_ &= 0xFFFFFFFD;
                onChanged();
                return this;
            }


            public final Builder setUnknownFields(UnknownFieldSet unknownFields) {
                return (Builder) super.setUnknownFields(unknownFields);
            }


            public final Builder mergeUnknownFields(UnknownFieldSet unknownFields) {
                return (Builder) super.mergeUnknownFields(unknownFields);
            }

        }


        private static final HAUpProtos.SyncMsgLv DEFAULT_INSTANCE = new HAUpProtos.SyncMsgLv();

        public static HAUpProtos.SyncMsgLv getDefaultInstance() {
            return DEFAULT_INSTANCE;
        }


        @Deprecated
        public static final Parser<SyncMsgLv> PARSER = new AbstractParser<SyncMsgLv>() {
            public HAUpProtos.SyncMsgLv parsePartialFrom(CodedInputStream input, ExtensionRegistryLite extensionRegistry)
                    throws InvalidProtocolBufferException {
                return new HAUpProtos.SyncMsgLv(input, extensionRegistry);
            }
        };

        public static Parser<SyncMsgLv> parser() {
            return PARSER;
        }


        public Parser<SyncMsgLv> getParserForType() {
            return PARSER;
        }


        public HAUpProtos.SyncMsgLv getDefaultInstanceForType() {
            return DEFAULT_INSTANCE;
        }
    }

    public interface SyncMsgOrBuilder extends MessageOrBuilder {
    }

    public static final class SyncMsg
            extends GeneratedMessageV3
            implements SyncMsgOrBuilder {

        private static final long serialVersionUID = 0L;
        private byte memoizedIsInitialized = -1;

        private SyncMsg(GeneratedMessageV3.Builder<?> builder) {
            super(builder);
        }

        private SyncMsg() {
        }

        public final UnknownFieldSet getUnknownFields() {
            return this.unknownFields;
        }

        private SyncMsg(CodedInputStream input, ExtensionRegistryLite extensionRegistry)
                throws InvalidProtocolBufferException {
            this();
            UnknownFieldSet.Builder unknownFields = UnknownFieldSet.newBuilder();

            try {
                boolean done = false;
                while (!done) {
                    int tag = input.readTag();
                    switch (tag) {
                        case 0:
                            done = true;
                            break;
                        default:
                            if (!parseUnknownField(input, unknownFields, extensionRegistry, tag)) {
                                done = true;
                            }
                            break;
                    }

                }
            } catch (InvalidProtocolBufferException e) {
                throw e.setUnfinishedMessage(this);
            } catch (IOException e) {
                throw new InvalidProtocolBufferException(e).setUnfinishedMessage(this);
            } finally {

                this.unknownFields = unknownFields.build();
                makeExtensionsImmutable();
            }
        }

        public static final Descriptors.Descriptor getDescriptor() {
            return (Descriptors.Descriptor) HAUpProtos.internal_static_SyncMsg_descriptor;
        }

        protected GeneratedMessageV3.FieldAccessorTable internalGetFieldAccessorTable() {
            return ((GeneratedMessageV3.FieldAccessorTable) HAUpProtos.internal_static_SyncMsg_fieldAccessorTable)
                    .ensureFieldAccessorsInitialized(HAUpProtos.SyncMsg.class, HAUpProtos.SyncMsg.Builder.class);
        }

        public final boolean isInitialized() {
            byte isInitialized = this.memoizedIsInitialized;
            if (isInitialized == 1) return true;
            if (isInitialized == 0) return false;

            this.memoizedIsInitialized = 1;
            return true;
        }


        public void writeTo(CodedOutputStream output) throws IOException {
            this.unknownFields.writeTo(output);
        }


        public int getSerializedSize() {
            int size = this.memoizedSize;
            if (size != -1) return size;

            size = 0;
            size += this.unknownFields.getSerializedSize();
            this.memoizedSize = size;
            return size;
        }


        public boolean equals(Object obj) {
            if (obj == this) {
                return true;
            }
            if (!(obj instanceof HAUpProtos.SyncMsg)) {
                return super.equals(obj);
            }
            HAUpProtos.SyncMsg other = (HAUpProtos.SyncMsg) obj;

            boolean result = true;
            result = (result && this.unknownFields.equals(other.unknownFields));
            return result;
        }

        public int hashCode() {
            if (this.memoizedHashCode != 0) {
                return this.memoizedHashCode;
            }
            int hash = 41;
            hash = 19 * hash + getDescriptorForType().hashCode();
            hash = 29 * hash + this.unknownFields.hashCode();
            this.memoizedHashCode = hash;
            return hash;
        }


        public static SyncMsg parseFrom(ByteString data)
                throws InvalidProtocolBufferException {
            return (HAUpProtos.SyncMsg) PARSER.parseFrom(data);
        }


        public static SyncMsg parseFrom(ByteString data,
                                        ExtensionRegistryLite extensionRegistry)
                throws InvalidProtocolBufferException {
            return (HAUpProtos.SyncMsg) PARSER.parseFrom(data, extensionRegistry);
        }


        public static SyncMsg parseFrom(byte[] data)
                throws InvalidProtocolBufferException {
            return (HAUpProtos.SyncMsg) PARSER.parseFrom(data);
        }


        public static SyncMsg parseFrom(byte[] data,
                                        ExtensionRegistryLite extensionRegistry)
                throws InvalidProtocolBufferException {
            return (HAUpProtos.SyncMsg) PARSER.parseFrom(data, extensionRegistry);
        }


        public static SyncMsg parseFrom(InputStream input) throws IOException {
            return GeneratedMessageV3.parseWithIOException(PARSER, input);
        }


        public static SyncMsg parseFrom(InputStream input, ExtensionRegistryLite extensionRegistry) throws IOException {
            return GeneratedMessageV3.parseWithIOException(PARSER, input, extensionRegistry);
        }


        public static SyncMsg parseDelimitedFrom(InputStream input) throws IOException {
            return GeneratedMessageV3.parseDelimitedWithIOException(PARSER, input);
        }


        public static SyncMsg parseDelimitedFrom(InputStream input, ExtensionRegistryLite extensionRegistry) throws IOException {
            return GeneratedMessageV3.parseDelimitedWithIOException(PARSER, input, extensionRegistry);
        }


        public static SyncMsg parseFrom(CodedInputStream input)
                throws IOException {
            return GeneratedMessageV3.parseWithIOException(PARSER, input);
        }


        public static SyncMsg parseFrom(CodedInputStream input, ExtensionRegistryLite extensionRegistry)
                throws IOException {
            return GeneratedMessageV3.parseWithIOException(PARSER, input, extensionRegistry);
        }


        public Builder newBuilderForType() {
            return newBuilder();
        }


        public static Builder newBuilder() {
            return DEFAULT_INSTANCE.toBuilder();
        }


        public static Builder newBuilder(HAUpProtos.SyncMsg prototype) {
            return DEFAULT_INSTANCE.toBuilder().mergeFrom(prototype);
        }


        public Builder toBuilder() {
            return (this == DEFAULT_INSTANCE) ? new Builder() : new Builder().mergeFrom(this);
        }


        protected Builder newBuilderForType(GeneratedMessageV3.BuilderParent parent) {
            Builder builder = new Builder(parent);
            return builder;
        }

        public static final class Builder extends GeneratedMessageV3.Builder<Builder>
                implements HAUpProtos.SyncMsgOrBuilder {
            public static final Descriptors.Descriptor getDescriptor() {
                return (Descriptors.Descriptor) HAUpProtos.internal_static_SyncMsg_descriptor;
            }


            protected GeneratedMessageV3.FieldAccessorTable internalGetFieldAccessorTable() {
                return ((GeneratedMessageV3.FieldAccessorTable) HAUpProtos.internal_static_SyncMsg_fieldAccessorTable)
                        .ensureFieldAccessorsInitialized(HAUpProtos.SyncMsg.class, HAUpProtos.SyncMsg.Builder.class);
            }

            private Builder() {
                maybeForceBuilderInitialization();
            }

            private Builder(GeneratedMessageV3.BuilderParent parent) {
                super(parent);
                maybeForceBuilderInitialization();
            }

            private void maybeForceBuilderInitialization() {
                if (HAUpProtos.SyncMsg.alwaysUseFieldBuilders)
                    ;
            }


            public Builder clear() {
                super.clear();
                return this;
            }


            public Descriptors.Descriptor getDescriptorForType() {
                return (Descriptors.Descriptor) HAUpProtos.internal_static_SyncMsg_descriptor;
            }


            public HAUpProtos.SyncMsg getDefaultInstanceForType() {
                return HAUpProtos.SyncMsg.getDefaultInstance();
            }


            public HAUpProtos.SyncMsg build() {
                HAUpProtos.SyncMsg result = buildPartial();
                if (!result.isInitialized()) {
                    throw newUninitializedMessageException(result);
                }
                return result;
            }


            public HAUpProtos.SyncMsg buildPartial() {
                HAUpProtos.SyncMsg result = new HAUpProtos.SyncMsg(this);
                onBuilt();
                return result;
            }


            public Builder clone() {
                return (Builder) super.clone();
            }


            public Builder setField(Descriptors.FieldDescriptor field, Object value) {
                return (Builder) super.setField(field, value);
            }


            public Builder clearField(Descriptors.FieldDescriptor field) {
                return (Builder) super.clearField(field);
            }


            public Builder clearOneof(Descriptors.OneofDescriptor oneof) {
                return (Builder) super.clearOneof(oneof);
            }


            public Builder setRepeatedField(Descriptors.FieldDescriptor field, int index, Object value) {
                return (Builder) super.setRepeatedField(field, index, value);
            }


            public Builder addRepeatedField(Descriptors.FieldDescriptor field, Object value) {
                return (Builder) super.addRepeatedField(field, value);
            }


            public Builder mergeFrom(Message other) {
                if (other instanceof HAUpProtos.SyncMsg) {
                    return mergeFrom((HAUpProtos.SyncMsg) other);
                }
                super.mergeFrom(other);
                return this;
            }

            public Builder mergeFrom(HAUpProtos.SyncMsg other) {
                if (other == HAUpProtos.SyncMsg.getDefaultInstance()) return this;
                mergeUnknownFields(other.unknownFields);
                onChanged();
                return this;
            }


            public final boolean isInitialized() {
                return true;
            }


            public Builder mergeFrom(CodedInputStream input, ExtensionRegistryLite extensionRegistry)
                    throws IOException {
                HAUpProtos.SyncMsg parsedMessage = null;
                try {
                    parsedMessage = (HAUpProtos.SyncMsg) HAUpProtos.SyncMsg.PARSER.parsePartialFrom(input, extensionRegistry);
                } catch (InvalidProtocolBufferException e) {
                    parsedMessage = (HAUpProtos.SyncMsg) e.getUnfinishedMessage();
                    throw e.unwrapIOException();
                } finally {

                    if (parsedMessage != null) {
                        mergeFrom(parsedMessage);
                    }
                }
                return this;
            }


            public final Builder setUnknownFields(UnknownFieldSet unknownFields) {
                return (Builder) super.setUnknownFields(unknownFields);
            }


            public final Builder mergeUnknownFields(UnknownFieldSet unknownFields) {
                return (Builder) super.mergeUnknownFields(unknownFields);
            }

        }


        private static final HAUpProtos.SyncMsg DEFAULT_INSTANCE = new HAUpProtos.SyncMsg();

        public static HAUpProtos.SyncMsg getDefaultInstance() {
            return DEFAULT_INSTANCE;
        }


        @Deprecated
        public static final Parser<SyncMsg> PARSER = new AbstractParser<SyncMsg>() {
            public HAUpProtos.SyncMsg parsePartialFrom(CodedInputStream input, ExtensionRegistryLite extensionRegistry)
                    throws InvalidProtocolBufferException {
                return new HAUpProtos.SyncMsg(input, extensionRegistry);
            }
        };

        public static Parser<SyncMsg> parser() {
            return PARSER;
        }


        public Parser<SyncMsg> getParserForType() {
            return PARSER;
        }


        public HAUpProtos.SyncMsg getDefaultInstanceForType() {
            return DEFAULT_INSTANCE;
        }
    }

    public interface UploadSyncMsgLvOrBuilder extends MessageOrBuilder {
        List<HAUpProtos.UploadSyncMsgLv.SyncItem> getSyncItemsList();


        HAUpProtos.UploadSyncMsgLv.SyncItem getSyncItems(int index);


        int getSyncItemsCount();


        List<? extends HAUpProtos.UploadSyncMsgLv.SyncItemOrBuilder> getSyncItemsOrBuilderList();


        HAUpProtos.UploadSyncMsgLv.SyncItemOrBuilder getSyncItemsOrBuilder(int index);
    }

    public static final class UploadSyncMsgLv
            extends GeneratedMessageV3
            implements UploadSyncMsgLvOrBuilder {

        private static final long serialVersionUID = 0L;
        public static final int SYNCITEMS_FIELD_NUMBER = 1;
        private List<HAUpProtos.UploadSyncMsgLv.SyncItem> syncItems_;
        private byte memoizedIsInitialized = -1;

        public static final class SyncItem
                extends GeneratedMessageV3
                implements SyncItemOrBuilder {

            private static final long serialVersionUID = 0L;
            private int bitField0_;
            public static final int SYNCMSGTYPE_FIELD_NUMBER = 1;
            private int syncMsgType_;
            public static final int SYNCMSGLVS_FIELD_NUMBER = 2;
            private List<Long> syncMsgLvs_;
            private byte memoizedIsInitialized = -1;

            private SyncItem(GeneratedMessageV3.Builder<?> builder) {
                super(builder);

            }

            private SyncItem() {
                syncMsgType_ = 1;
                syncMsgLvs_ = Collections.emptyList();
            }

            public final UnknownFieldSet getUnknownFields() {
                return this.unknownFields;
            }

            private SyncItem(CodedInputStream input, ExtensionRegistryLite extensionRegistry)
                    throws InvalidProtocolBufferException {
                this();
                int mutable_bitField0_ = 0;
                UnknownFieldSet.Builder unknownFields = UnknownFieldSet.newBuilder();

                try {
                    boolean done = false;
                    while (!done) {
                        int tag = input.readTag();
                        switch (tag) {
                            case 0:
                                done = true;
                                break;
                            case 8:
                                int rawValue = input.readEnum();
                                HAUpProtos.UploadSyncMsgLv.SyncItem.SyncMsgType value = HAUpProtos.UploadSyncMsgLv.SyncItem.SyncMsgType.valueOf(rawValue);
                                if (value == null) {
                                    unknownFields.mergeVarintField(1, rawValue);
                                    break;
                                }
                                this.bitField0_ |= 1;
                                this.syncMsgType_ = rawValue;
                                break;
                            case 16:
                                if ((mutable_bitField0_ & 0x2) != 2) {
                                    this.syncMsgLvs_ = new ArrayList<Long>();
                                    mutable_bitField0_ |= 2;
                                }
                                this.syncMsgLvs_.add(Long.valueOf(input.readInt64()));
                                break;
                            case 18: {
                                int length = input.readRawVarint32();
                                int limit = input.pushLimit(length);
                                if ((mutable_bitField0_ & 0x2) != 2 && input.getBytesUntilLimit() > 0) {
                                    this.syncMsgLvs_ = new ArrayList<Long>();
                                    mutable_bitField0_ |= 2;
                                }
                                while (input.getBytesUntilLimit() > 0) {
                                    this.syncMsgLvs_.add(Long.valueOf(input.readInt64()));
                                }
                                input.popLimit(limit);
                                break;
                            }
                            default:
                                if (!parseUnknownField(input, unknownFields, extensionRegistry, tag)) {
                                    done = true;
                                }
                                break;
                        }

                    }
                } catch (InvalidProtocolBufferException e) {
                    throw e.setUnfinishedMessage(this);
                } catch (IOException e) {
                    throw new InvalidProtocolBufferException(e).setUnfinishedMessage(this);
                } finally {
                    if ((mutable_bitField0_ & 0x2) == 2) {
                        this.syncMsgLvs_ = Collections.unmodifiableList(this.syncMsgLvs_);
                    }
                    this.unknownFields = unknownFields.build();
                    makeExtensionsImmutable();
                }
            }


            public static final Descriptors.Descriptor getDescriptor() {
                return (Descriptors.Descriptor) HAUpProtos.internal_static_UploadSyncMsgLv_SyncItem_descriptor;
            }


            protected GeneratedMessageV3.FieldAccessorTable internalGetFieldAccessorTable() {
                return ((GeneratedMessageV3.FieldAccessorTable) HAUpProtos.internal_static_UploadSyncMsgLv_SyncItem_fieldAccessorTable)
                        .ensureFieldAccessorsInitialized(HAUpProtos.UploadSyncMsgLv.SyncItem.class, HAUpProtos.UploadSyncMsgLv.SyncItem.Builder.class);
            }


            public enum SyncMsgType implements ProtocolMessageEnum {
                NORMAL_MSG(1), NOTICE_MSG(2);

                public static final int NORMAL_MSG_VALUE = 1;
                public static final int NOTICE_MSG_VALUE = 2;
                private static final Internal.EnumLiteMap<HAUpProtos.UploadSyncMsgLv.SyncItem.SyncMsgType> internalValueMap = new Internal.EnumLiteMap<HAUpProtos.UploadSyncMsgLv.SyncItem.SyncMsgType>() {
                    public HAUpProtos.UploadSyncMsgLv.SyncItem.SyncMsgType findValueByNumber(int number) {
                        return HAUpProtos.UploadSyncMsgLv.SyncItem.SyncMsgType.forNumber(number);
                    }
                };
                private static final SyncMsgType[] VALUES = values();
                private final int value;

                public final int getNumber() {
                    return this.value;
                }


                @Deprecated
                public static SyncMsgType valueOf(int value) {
                    return forNumber(value);
                }


                public static SyncMsgType forNumber(int value) {
                    switch (value) {
                        case 1:
                            return NORMAL_MSG;
                        case 2:
                            return NOTICE_MSG;
                    }

                    return null;
                }


                public static Internal.EnumLiteMap<SyncMsgType> internalGetValueMap() {
                    return internalValueMap;
                }


                public final Descriptors.EnumValueDescriptor getValueDescriptor() {
                    return (Descriptors.EnumValueDescriptor) getDescriptor().getValues().get(ordinal());
                }


                public final Descriptors.EnumDescriptor getDescriptorForType() {
                    return getDescriptor();
                }


                public static final Descriptors.EnumDescriptor getDescriptor() {
                    return (Descriptors.EnumDescriptor) HAUpProtos.UploadSyncMsgLv.SyncItem.getDescriptor().getEnumTypes().get(0);
                }


                public static SyncMsgType valueOf(Descriptors.EnumValueDescriptor desc) {
                    if (desc.getType() != getDescriptor()) {
                        throw new IllegalArgumentException("EnumValueDescriptor is not for this type.");
                    }
                    return VALUES[desc.getIndex()];
                }

                SyncMsgType(int value) {
                    this.value = value;
                }
            }


            public boolean hasSyncMsgType() {
                return ((this.bitField0_ & 0x1) == 1);
            }


            public HAUpProtos.UploadSyncMsgLv.SyncItem.SyncMsgType getSyncMsgType() {
                HAUpProtos.UploadSyncMsgLv.SyncItem.SyncMsgType result = HAUpProtos.UploadSyncMsgLv.SyncItem.SyncMsgType.valueOf(this.syncMsgType_);
                return (result == null) ? HAUpProtos.UploadSyncMsgLv.SyncItem.SyncMsgType.NORMAL_MSG : result;
            }


            public List<Long> getSyncMsgLvsList() {
                return this.syncMsgLvs_;
            }


            public int getSyncMsgLvsCount() {
                return this.syncMsgLvs_.size();
            }


            public long getSyncMsgLvs(int index) {
                return ((Long) this.syncMsgLvs_.get(index)).longValue();
            }


            public final boolean isInitialized() {
                byte isInitialized = this.memoizedIsInitialized;
                if (isInitialized == 1) return true;
                if (isInitialized == 0) return false;

                this.memoizedIsInitialized = 1;
                return true;
            }


            public void writeTo(CodedOutputStream output) throws IOException {
                if ((this.bitField0_ & 0x1) == 1) {
                    output.writeEnum(1, this.syncMsgType_);
                }
                for (int i = 0; i < this.syncMsgLvs_.size(); i++) {
                    output.writeInt64(2, ((Long) this.syncMsgLvs_.get(i)).longValue());
                }
                this.unknownFields.writeTo(output);
            }


            public int getSerializedSize() {
                int size = this.memoizedSize;
                if (size != -1) return size;

                size = 0;
                if ((this.bitField0_ & 0x1) == 1) {
                    size += CodedOutputStream.computeEnumSize(1, this.syncMsgType_);
                }
                int dataSize = 0;
                for (int i = 0; i < this.syncMsgLvs_.size(); i++) {
                    dataSize += CodedOutputStream.computeInt64SizeNoTag(((Long) this.syncMsgLvs_.get(i)).longValue());
                }

                size += dataSize;
                size += 1 * getSyncMsgLvsList().size();
                size += this.unknownFields.getSerializedSize();
                this.memoizedSize = size;
                return size;
            }


            public boolean equals(Object obj) {
                if (obj == this) {
                    return true;
                }
                if (!(obj instanceof HAUpProtos.UploadSyncMsgLv.SyncItem)) {
                    return super.equals(obj);
                }
                HAUpProtos.UploadSyncMsgLv.SyncItem other = (HAUpProtos.UploadSyncMsgLv.SyncItem) obj;

                boolean result = true;
                result = (result && hasSyncMsgType() == other.hasSyncMsgType());
                if (hasSyncMsgType()) result = (result && this.syncMsgType_ == other.syncMsgType_);
                result = (result && getSyncMsgLvsList().equals(other.getSyncMsgLvsList()));
                result = (result && this.unknownFields.equals(other.unknownFields));
                return result;
            }

            public int hashCode() {
                if (this.memoizedHashCode != 0) {
                    return this.memoizedHashCode;
                }
                int hash = 41;
                hash = 19 * hash + getDescriptorForType().hashCode();
                if (hasSyncMsgType()) {
                    hash = 37 * hash + 1;
                    hash = 53 * hash + this.syncMsgType_;
                }
                if (getSyncMsgLvsCount() > 0) {
                    hash = 37 * hash + 2;
                    hash = 53 * hash + getSyncMsgLvsList().hashCode();
                }
                hash = 29 * hash + this.unknownFields.hashCode();
                this.memoizedHashCode = hash;
                return hash;
            }


            public static SyncItem parseFrom(ByteString data)
                    throws InvalidProtocolBufferException {
                return (HAUpProtos.UploadSyncMsgLv.SyncItem) PARSER.parseFrom(data);
            }


            public static SyncItem parseFrom(ByteString data,
                                             ExtensionRegistryLite extensionRegistry)
                    throws InvalidProtocolBufferException {
                return (HAUpProtos.UploadSyncMsgLv.SyncItem) PARSER.parseFrom(data, extensionRegistry);
            }


            public static SyncItem parseFrom(byte[] data)
                    throws InvalidProtocolBufferException {
                return (HAUpProtos.UploadSyncMsgLv.SyncItem) PARSER.parseFrom(data);
            }


            public static SyncItem parseFrom(byte[] data,
                                             ExtensionRegistryLite extensionRegistry)
                    throws InvalidProtocolBufferException {
                return (HAUpProtos.UploadSyncMsgLv.SyncItem) PARSER.parseFrom(data, extensionRegistry);
            }


            public static SyncItem parseFrom(InputStream input) throws IOException {
                return GeneratedMessageV3.parseWithIOException(PARSER, input);
            }


            public static SyncItem parseFrom(InputStream input, ExtensionRegistryLite extensionRegistry) throws IOException {
                return GeneratedMessageV3.parseWithIOException(PARSER, input, extensionRegistry);
            }


            public static SyncItem parseDelimitedFrom(InputStream input) throws IOException {
                return GeneratedMessageV3.parseDelimitedWithIOException(PARSER, input);
            }


            public static SyncItem parseDelimitedFrom(InputStream input, ExtensionRegistryLite extensionRegistry) throws IOException {
                return GeneratedMessageV3.parseDelimitedWithIOException(PARSER, input, extensionRegistry);
            }


            public static SyncItem parseFrom(CodedInputStream input)
                    throws IOException {
                return GeneratedMessageV3.parseWithIOException(PARSER, input);
            }


            public static SyncItem parseFrom(CodedInputStream input, ExtensionRegistryLite extensionRegistry)
                    throws IOException {
                return GeneratedMessageV3.parseWithIOException(PARSER, input, extensionRegistry);
            }


            public Builder newBuilderForType() {
                return newBuilder();
            }


            public static Builder newBuilder() {
                return DEFAULT_INSTANCE.toBuilder();
            }


            public static Builder newBuilder(HAUpProtos.UploadSyncMsgLv.SyncItem prototype) {
                return DEFAULT_INSTANCE.toBuilder().mergeFrom(prototype);
            }


            public Builder toBuilder() {
                return (this == DEFAULT_INSTANCE) ? new Builder() : new Builder().mergeFrom(this);
            }


            protected Builder newBuilderForType(GeneratedMessageV3.BuilderParent parent) {
                Builder builder = new Builder(parent);
                return builder;
            }

            public static final class Builder extends GeneratedMessageV3.Builder<Builder>
                    implements HAUpProtos.UploadSyncMsgLv.SyncItemOrBuilder {
                private int bitField0_;

                public static final Descriptors.Descriptor getDescriptor() {
                    return (Descriptors.Descriptor) HAUpProtos.internal_static_UploadSyncMsgLv_SyncItem_descriptor;
                }


                protected GeneratedMessageV3.FieldAccessorTable internalGetFieldAccessorTable() {
                    return ((GeneratedMessageV3.FieldAccessorTable) HAUpProtos.internal_static_UploadSyncMsgLv_SyncItem_fieldAccessorTable)
                            .ensureFieldAccessorsInitialized(HAUpProtos.UploadSyncMsgLv.SyncItem.class, HAUpProtos.UploadSyncMsgLv.SyncItem.Builder.class);
                }

                private Builder() {
                    maybeForceBuilderInitialization();
                }

                private Builder(GeneratedMessageV3.BuilderParent parent) {
                    super(parent);
                    maybeForceBuilderInitialization();
                }

                private void maybeForceBuilderInitialization() {
                    if (HAUpProtos.UploadSyncMsgLv.SyncItem.alwaysUseFieldBuilders)
                        ;
                }


                public Builder clear() {
                    super.clear();
                    this.syncMsgType_ = 1;
                    this.bitField0_ &= 0xFFFFFFFE;
                    this
                            .syncMsgLvs_ = Collections.emptyList();
                    this.bitField0_ &= 0xFFFFFFFD;
                    return this;
                }


                public Descriptors.Descriptor getDescriptorForType() {
                    return (Descriptors.Descriptor) HAUpProtos.internal_static_UploadSyncMsgLv_SyncItem_descriptor;
                }


                public HAUpProtos.UploadSyncMsgLv.SyncItem getDefaultInstanceForType() {
                    return HAUpProtos.UploadSyncMsgLv.SyncItem.getDefaultInstance();
                }


                public HAUpProtos.UploadSyncMsgLv.SyncItem build() {
                    HAUpProtos.UploadSyncMsgLv.SyncItem result = buildPartial();
                    if (!result.isInitialized()) {
                        throw newUninitializedMessageException(result);
                    }
                    return result;
                }


                public HAUpProtos.UploadSyncMsgLv.SyncItem buildPartial() {
                    HAUpProtos.UploadSyncMsgLv.SyncItem result = new HAUpProtos.UploadSyncMsgLv.SyncItem(this);
                    int from_bitField0_ = this.bitField0_;
                    int to_bitField0_ = 0;
                    if ((from_bitField0_ & 0x1) == 1) {
                        to_bitField0_ |= 1;
                    }
                    result.syncMsgType_ = this.syncMsgType_;
                    if ((this.bitField0_ & 0x2) == 2) {
                        this.syncMsgLvs_ = Collections.unmodifiableList(this.syncMsgLvs_);
                        this.bitField0_ &= 0xFFFFFFFD;
                    }
                    result.syncMsgLvs_ = this.syncMsgLvs_;
                    result.bitField0_ = to_bitField0_;
                    onBuilt();
                    return result;
                }


                public Builder clone() {
                    return (Builder) super.clone();
                }


                public Builder setField(Descriptors.FieldDescriptor field, Object value) {
                    return (Builder) super.setField(field, value);
                }


                public Builder clearField(Descriptors.FieldDescriptor field) {
                    return (Builder) super.clearField(field);
                }


                public Builder clearOneof(Descriptors.OneofDescriptor oneof) {
                    return (Builder) super.clearOneof(oneof);
                }


                public Builder setRepeatedField(Descriptors.FieldDescriptor field, int index, Object value) {
                    return (Builder) super.setRepeatedField(field, index, value);
                }


                public Builder addRepeatedField(Descriptors.FieldDescriptor field, Object value) {
                    return (Builder) super.addRepeatedField(field, value);
                }


                public Builder mergeFrom(Message other) {
                    if (other instanceof HAUpProtos.UploadSyncMsgLv.SyncItem) {
                        return mergeFrom((HAUpProtos.UploadSyncMsgLv.SyncItem) other);
                    }
                    super.mergeFrom(other);
                    return this;
                }

                public Builder mergeFrom(HAUpProtos.UploadSyncMsgLv.SyncItem other) {
                    if (other == HAUpProtos.UploadSyncMsgLv.SyncItem.getDefaultInstance()) return this;
                    if (other.hasSyncMsgType()) {
                        setSyncMsgType(other.getSyncMsgType());
                    }
                    if (!other.syncMsgLvs_.isEmpty()) {
                        if (this.syncMsgLvs_.isEmpty()) {
                            this.syncMsgLvs_ = other.syncMsgLvs_;
                            this.bitField0_ &= 0xFFFFFFFD;
                        } else {
                            ensureSyncMsgLvsIsMutable();
                            this.syncMsgLvs_.addAll(other.syncMsgLvs_);
                        }
                        onChanged();
                    }
                    mergeUnknownFields(other.unknownFields);
                    onChanged();
                    return this;
                }


                public final boolean isInitialized() {
                    return true;
                }


                public Builder mergeFrom(CodedInputStream input, ExtensionRegistryLite extensionRegistry)
                        throws IOException {
                    HAUpProtos.UploadSyncMsgLv.SyncItem parsedMessage = null;
                    try {
                        parsedMessage = (HAUpProtos.UploadSyncMsgLv.SyncItem) HAUpProtos.UploadSyncMsgLv.SyncItem.PARSER.parsePartialFrom(input, extensionRegistry);
                    } catch (InvalidProtocolBufferException e) {
                        parsedMessage = (HAUpProtos.UploadSyncMsgLv.SyncItem) e.getUnfinishedMessage();
                        throw e.unwrapIOException();
                    } finally {

                        if (parsedMessage != null) {
                            mergeFrom(parsedMessage);
                        }
                    }
                    return this;
                }

                private int syncMsgType_ = 1;


                public boolean hasSyncMsgType() {
                    return ((this.bitField0_ & 0x1) == 1);
                }


                public HAUpProtos.UploadSyncMsgLv.SyncItem.SyncMsgType getSyncMsgType() {
                    HAUpProtos.UploadSyncMsgLv.SyncItem.SyncMsgType result = HAUpProtos.UploadSyncMsgLv.SyncItem.SyncMsgType.valueOf(this.syncMsgType_);
                    return (result == null) ? HAUpProtos.UploadSyncMsgLv.SyncItem.SyncMsgType.NORMAL_MSG : result;
                }


                public Builder setSyncMsgType(HAUpProtos.UploadSyncMsgLv.SyncItem.SyncMsgType value) {
                    if (value == null) {
                        throw new NullPointerException();
                    }
                    this.bitField0_ |= 1;
                    this.syncMsgType_ = value.getNumber();
                    onChanged();
                    return this;
                }


                public Builder clearSyncMsgType() {
                    this.bitField0_ &= 0xFFFFFFFE;
                    this.syncMsgType_ = 1;
                    onChanged();
                    return this;
                }


                private List<Long> syncMsgLvs_ = Collections.emptyList();

                private void ensureSyncMsgLvsIsMutable() {
                    if ((this.bitField0_ & 0x2) != 2) {
                        this.syncMsgLvs_ = new ArrayList<Long>(this.syncMsgLvs_);
                        this.bitField0_ |= 2;
                    }
                }


                public List<Long> getSyncMsgLvsList() {
                    return Collections.unmodifiableList(this.syncMsgLvs_);
                }


                public int getSyncMsgLvsCount() {
                    return this.syncMsgLvs_.size();
                }


                public long getSyncMsgLvs(int index) {
                    return ((Long) this.syncMsgLvs_.get(index)).longValue();
                }


                public Builder setSyncMsgLvs(int index, long value) {
                    ensureSyncMsgLvsIsMutable();
                    this.syncMsgLvs_.set(index, Long.valueOf(value));
                    onChanged();
                    return this;
                }


                public Builder addSyncMsgLvs(long value) {
                    ensureSyncMsgLvsIsMutable();
                    this.syncMsgLvs_.add(Long.valueOf(value));
                    onChanged();
                    return this;
                }


                public Builder addAllSyncMsgLvs(Iterable<? extends Long> values) {
                    ensureSyncMsgLvsIsMutable();
                    AbstractMessageLite.Builder.addAll(values, this.syncMsgLvs_);
                    onChanged();
                    return this;
                }


                public Builder clearSyncMsgLvs() {
                    this.syncMsgLvs_ = Collections.emptyList();
                    this.bitField0_ &= 0xFFFFFFFD;
                    onChanged();
                    return this;
                }


                public final Builder setUnknownFields(UnknownFieldSet unknownFields) {
                    return (Builder) super.setUnknownFields(unknownFields);
                }


                public final Builder mergeUnknownFields(UnknownFieldSet unknownFields) {
                    return (Builder) super.mergeUnknownFields(unknownFields);
                }

            }


            private static final HAUpProtos.UploadSyncMsgLv.SyncItem DEFAULT_INSTANCE = new HAUpProtos.UploadSyncMsgLv.SyncItem();

            public static HAUpProtos.UploadSyncMsgLv.SyncItem getDefaultInstance() {
                return DEFAULT_INSTANCE;
            }


            @Deprecated
            public static final Parser<SyncItem> PARSER = new AbstractParser<SyncItem>() {
                public HAUpProtos.UploadSyncMsgLv.SyncItem parsePartialFrom(CodedInputStream input, ExtensionRegistryLite extensionRegistry)
                        throws InvalidProtocolBufferException {
                    return new HAUpProtos.UploadSyncMsgLv.SyncItem(input, extensionRegistry);
                }
            };

            public static Parser<SyncItem> parser() {
                return PARSER;
            }


            public Parser<SyncItem> getParserForType() {
                return PARSER;
            }


            public HAUpProtos.UploadSyncMsgLv.SyncItem getDefaultInstanceForType() {
                return DEFAULT_INSTANCE;
            }
        }

        public interface SyncItemOrBuilder extends MessageOrBuilder {
            boolean hasSyncMsgType();

            HAUpProtos.UploadSyncMsgLv.SyncItem.SyncMsgType getSyncMsgType();

            List<Long> getSyncMsgLvsList();

            int getSyncMsgLvsCount();

            long getSyncMsgLvs(int index);
        }

        public static final class Builder extends GeneratedMessageV3.Builder<Builder>
                implements HAUpProtos.UploadSyncMsgLvOrBuilder {
            private int bitField0_;

            public static final Descriptors.Descriptor getDescriptor() {
                return (Descriptors.Descriptor) HAUpProtos.internal_static_UploadSyncMsgLv_descriptor;
            }

            protected GeneratedMessageV3.FieldAccessorTable internalGetFieldAccessorTable() {
                return ((GeneratedMessageV3.FieldAccessorTable) HAUpProtos.internal_static_UploadSyncMsgLv_fieldAccessorTable)
                        .ensureFieldAccessorsInitialized(HAUpProtos.UploadSyncMsgLv.class, HAUpProtos.UploadSyncMsgLv.Builder.class);
            }

            private Builder() {
                maybeForceBuilderInitialization();
            }

            private Builder(GeneratedMessageV3.BuilderParent parent) {
                super(parent);
                maybeForceBuilderInitialization();
            }

            private void maybeForceBuilderInitialization() {
                if (HAUpProtos.UploadSyncMsgLv.alwaysUseFieldBuilders) {
                    getSyncItemsFieldBuilder();
                }
            }


            public Builder clear() {
                super.clear();
                if (this.syncItemsBuilder_ == null) {
                    this.syncItems_ = Collections.emptyList();
                    this.bitField0_ &= 0xFFFFFFFE;
                } else {
                    this.syncItemsBuilder_.clear();
                }
                return this;
            }


            public Descriptors.Descriptor getDescriptorForType() {
                return (Descriptors.Descriptor) HAUpProtos.internal_static_UploadSyncMsgLv_descriptor;
            }


            public HAUpProtos.UploadSyncMsgLv getDefaultInstanceForType() {
                return HAUpProtos.UploadSyncMsgLv.getDefaultInstance();
            }


            public HAUpProtos.UploadSyncMsgLv build() {
                HAUpProtos.UploadSyncMsgLv result = buildPartial();
                if (!result.isInitialized()) {
                    throw newUninitializedMessageException(result);
                }
                return result;
            }


            public HAUpProtos.UploadSyncMsgLv buildPartial() {
                HAUpProtos.UploadSyncMsgLv result = new HAUpProtos.UploadSyncMsgLv(this);
                int from_bitField0_ = this.bitField0_;
                if (this.syncItemsBuilder_ == null) {
                    if ((this.bitField0_ & 0x1) == 1) {
                        this.syncItems_ = Collections.unmodifiableList(this.syncItems_);
                        this.bitField0_ &= 0xFFFFFFFE;
                    }
                    result.syncItems_ = this.syncItems_;
                } else {
                    result.syncItems_ = this.syncItemsBuilder_.build();
                }
                onBuilt();
                return result;
            }


            public Builder clone() {
                return (Builder) super.clone();
            }


            public Builder setField(Descriptors.FieldDescriptor field, Object value) {
                return (Builder) super.setField(field, value);
            }


            public Builder clearField(Descriptors.FieldDescriptor field) {
                return (Builder) super.clearField(field);
            }


            public Builder clearOneof(Descriptors.OneofDescriptor oneof) {
                return (Builder) super.clearOneof(oneof);
            }


            public Builder setRepeatedField(Descriptors.FieldDescriptor field, int index, Object value) {
                return (Builder) super.setRepeatedField(field, index, value);
            }


            public Builder addRepeatedField(Descriptors.FieldDescriptor field, Object value) {
                return (Builder) super.addRepeatedField(field, value);
            }


            public Builder mergeFrom(Message other) {
                if (other instanceof HAUpProtos.UploadSyncMsgLv) {
                    return mergeFrom((HAUpProtos.UploadSyncMsgLv) other);
                }
                super.mergeFrom(other);
                return this;
            }

            public Builder mergeFrom(HAUpProtos.UploadSyncMsgLv other) {
                if (other == HAUpProtos.UploadSyncMsgLv.getDefaultInstance()) return this;
                if (this.syncItemsBuilder_ == null) {
                    if (!other.syncItems_.isEmpty()) {
                        if (this.syncItems_.isEmpty()) {
                            this.syncItems_ = other.syncItems_;
                            this.bitField0_ &= 0xFFFFFFFE;
                        } else {
                            ensureSyncItemsIsMutable();
                            this.syncItems_.addAll(other.syncItems_);
                        }
                        onChanged();
                    }
                } else if (!other.syncItems_.isEmpty()) {
                    if (this.syncItemsBuilder_.isEmpty()) {
                        this.syncItemsBuilder_.dispose();
                        this.syncItemsBuilder_ = null;
                        this.syncItems_ = other.syncItems_;
                        this.bitField0_ &= 0xFFFFFFFE;
                        this.syncItemsBuilder_ = HAUpProtos.UploadSyncMsgLv.alwaysUseFieldBuilders ? getSyncItemsFieldBuilder() : null;
                    } else {
                        this.syncItemsBuilder_.addAllMessages(other.syncItems_);
                    }
                }
                mergeUnknownFields(other.unknownFields);
                onChanged();
                return this;
            }


            public final boolean isInitialized() {
                return true;
            }


            public Builder mergeFrom(CodedInputStream input, ExtensionRegistryLite extensionRegistry)
                    throws IOException {
                HAUpProtos.UploadSyncMsgLv parsedMessage = null;
                try {
                    parsedMessage = (HAUpProtos.UploadSyncMsgLv) HAUpProtos.UploadSyncMsgLv.PARSER.parsePartialFrom(input, extensionRegistry);
                } catch (InvalidProtocolBufferException e) {
                    parsedMessage = (HAUpProtos.UploadSyncMsgLv) e.getUnfinishedMessage();
                    throw e.unwrapIOException();
                } finally {

                    if (parsedMessage != null) {
                        mergeFrom(parsedMessage);
                    }
                }
                return this;
            }

            private List<HAUpProtos.UploadSyncMsgLv.SyncItem> syncItems_ = Collections.emptyList();
            private RepeatedFieldBuilderV3<HAUpProtos.UploadSyncMsgLv.SyncItem, HAUpProtos.UploadSyncMsgLv.SyncItem.Builder, HAUpProtos.UploadSyncMsgLv.SyncItemOrBuilder> syncItemsBuilder_;

            private void ensureSyncItemsIsMutable() {
                if ((this.bitField0_ & 0x1) != 1) {
                    this.syncItems_ = new ArrayList<HAUpProtos.UploadSyncMsgLv.SyncItem>(this.syncItems_);
                    this.bitField0_ |= 1;
                }
            }


            public List<HAUpProtos.UploadSyncMsgLv.SyncItem> getSyncItemsList() {
                if (this.syncItemsBuilder_ == null) {
                    return Collections.unmodifiableList(this.syncItems_);
                }
                return this.syncItemsBuilder_.getMessageList();
            }


            public int getSyncItemsCount() {
                if (this.syncItemsBuilder_ == null) {
                    return this.syncItems_.size();
                }
                return this.syncItemsBuilder_.getCount();
            }


            public HAUpProtos.UploadSyncMsgLv.SyncItem getSyncItems(int index) {
                if (this.syncItemsBuilder_ == null) {
                    return this.syncItems_.get(index);
                }
                return (HAUpProtos.UploadSyncMsgLv.SyncItem) this.syncItemsBuilder_.getMessage(index);
            }


            public Builder setSyncItems(int index, HAUpProtos.UploadSyncMsgLv.SyncItem value) {
                if (this.syncItemsBuilder_ == null) {
                    if (value == null) {
                        throw new NullPointerException();
                    }
                    ensureSyncItemsIsMutable();
                    this.syncItems_.set(index, value);
                    onChanged();
                } else {
                    this.syncItemsBuilder_.setMessage(index, value);
                }
                return this;
            }


            public Builder setSyncItems(int index, HAUpProtos.UploadSyncMsgLv.SyncItem.Builder builderForValue) {
                if (this.syncItemsBuilder_ == null) {
                    ensureSyncItemsIsMutable();
                    this.syncItems_.set(index, builderForValue.build());
                    onChanged();
                } else {
                    this.syncItemsBuilder_.setMessage(index, builderForValue.build());
                }
                return this;
            }


            public Builder addSyncItems(HAUpProtos.UploadSyncMsgLv.SyncItem value) {
                if (this.syncItemsBuilder_ == null) {
                    if (value == null) {
                        throw new NullPointerException();
                    }
                    ensureSyncItemsIsMutable();
                    this.syncItems_.add(value);
                    onChanged();
                } else {
                    this.syncItemsBuilder_.addMessage(value);
                }
                return this;
            }


            public Builder addSyncItems(int index, HAUpProtos.UploadSyncMsgLv.SyncItem value) {
                if (this.syncItemsBuilder_ == null) {
                    if (value == null) {
                        throw new NullPointerException();
                    }
                    ensureSyncItemsIsMutable();
                    this.syncItems_.add(index, value);
                    onChanged();
                } else {
                    this.syncItemsBuilder_.addMessage(index, value);
                }
                return this;
            }


            public Builder addSyncItems(HAUpProtos.UploadSyncMsgLv.SyncItem.Builder builderForValue) {
                if (this.syncItemsBuilder_ == null) {
                    ensureSyncItemsIsMutable();
                    this.syncItems_.add(builderForValue.build());
                    onChanged();
                } else {
                    this.syncItemsBuilder_.addMessage(builderForValue.build());
                }
                return this;
            }


            public Builder addSyncItems(int index, HAUpProtos.UploadSyncMsgLv.SyncItem.Builder builderForValue) {
                if (this.syncItemsBuilder_ == null) {
                    ensureSyncItemsIsMutable();
                    this.syncItems_.add(index, builderForValue.build());
                    onChanged();
                } else {
                    this.syncItemsBuilder_.addMessage(index, builderForValue.build());
                }
                return this;
            }


            public Builder addAllSyncItems(Iterable<? extends HAUpProtos.UploadSyncMsgLv.SyncItem> values) {
                if (this.syncItemsBuilder_ == null) {
                    ensureSyncItemsIsMutable();
                    AbstractMessageLite.Builder.addAll(values, this.syncItems_);
                    onChanged();
                } else {
                    this.syncItemsBuilder_.addAllMessages(values);
                }
                return this;
            }


            public Builder clearSyncItems() {
                if (this.syncItemsBuilder_ == null) {
                    this.syncItems_ = Collections.emptyList();
                    this.bitField0_ &= 0xFFFFFFFE;
                    onChanged();
                } else {
                    this.syncItemsBuilder_.clear();
                }
                return this;
            }


            public Builder removeSyncItems(int index) {
                if (this.syncItemsBuilder_ == null) {
                    ensureSyncItemsIsMutable();
                    this.syncItems_.remove(index);
                    onChanged();
                } else {
                    this.syncItemsBuilder_.remove(index);
                }
                return this;
            }


            public HAUpProtos.UploadSyncMsgLv.SyncItem.Builder getSyncItemsBuilder(int index) {
                return (HAUpProtos.UploadSyncMsgLv.SyncItem.Builder) getSyncItemsFieldBuilder().getBuilder(index);
            }


            public HAUpProtos.UploadSyncMsgLv.SyncItemOrBuilder getSyncItemsOrBuilder(int index) {
                if (this.syncItemsBuilder_ == null) {
                    return this.syncItems_.get(index);
                }
                return this.syncItemsBuilder_.getMessageOrBuilder(index);
            }


            public List<? extends HAUpProtos.UploadSyncMsgLv.SyncItemOrBuilder> getSyncItemsOrBuilderList() {
                if (this.syncItemsBuilder_ != null) {
                    return this.syncItemsBuilder_.getMessageOrBuilderList();
                }
                return Collections.unmodifiableList(this.syncItems_);
            }


            public HAUpProtos.UploadSyncMsgLv.SyncItem.Builder addSyncItemsBuilder() {
                return (HAUpProtos.UploadSyncMsgLv.SyncItem.Builder) getSyncItemsFieldBuilder().addBuilder(HAUpProtos.UploadSyncMsgLv.SyncItem.getDefaultInstance());
            }


            public HAUpProtos.UploadSyncMsgLv.SyncItem.Builder addSyncItemsBuilder(int index) {
                return
                        (HAUpProtos.UploadSyncMsgLv.SyncItem.Builder) getSyncItemsFieldBuilder().addBuilder(index, HAUpProtos.UploadSyncMsgLv.SyncItem.getDefaultInstance());
            }


            public List<HAUpProtos.UploadSyncMsgLv.SyncItem.Builder> getSyncItemsBuilderList() {
                return getSyncItemsFieldBuilder().getBuilderList();
            }

            private RepeatedFieldBuilderV3<HAUpProtos.UploadSyncMsgLv.SyncItem, HAUpProtos.UploadSyncMsgLv.SyncItem.Builder, HAUpProtos.UploadSyncMsgLv.SyncItemOrBuilder> getSyncItemsFieldBuilder() {
                if (this.syncItemsBuilder_ == null) {
                    this
                            .syncItemsBuilder_ = new RepeatedFieldBuilderV3<HAUpProtos.UploadSyncMsgLv.SyncItem, HAUpProtos.UploadSyncMsgLv.SyncItem.Builder, HAUpProtos.UploadSyncMsgLv.SyncItemOrBuilder>(this.syncItems_, ((this.bitField0_ & 0x1) == 1), getParentForChildren(), isClean());


                    this.syncItems_ = null;
                }
                return this.syncItemsBuilder_;
            }


            public final Builder setUnknownFields(UnknownFieldSet unknownFields) {
                return (Builder) super.setUnknownFields(unknownFields);
            }


            public final Builder mergeUnknownFields(UnknownFieldSet unknownFields) {
                return (Builder) super.mergeUnknownFields(unknownFields);
            }

        }

        private UploadSyncMsgLv(GeneratedMessageV3.Builder<?> builder) {
            super(builder);

        }

        private UploadSyncMsgLv() {
            this.syncItems_ = Collections.emptyList();
        }

        public final UnknownFieldSet getUnknownFields() {
            return this.unknownFields;
        }

        private UploadSyncMsgLv(CodedInputStream input, ExtensionRegistryLite extensionRegistry)
                throws InvalidProtocolBufferException {
            this();
            int mutable_bitField0_ = 0;
            UnknownFieldSet.Builder unknownFields = UnknownFieldSet.newBuilder();

            try {
                boolean done = false;
                while (!done) {
                    int tag = input.readTag();
                    switch (tag) {
                        case 0:
                            done = true;
                            break;
                        case 10:
                            if ((mutable_bitField0_ & 0x1) != 1) {
                                this.syncItems_ = new ArrayList<HAUpProtos.UploadSyncMsgLv.SyncItem>();
                                mutable_bitField0_ |= 1;
                            }
                            this.syncItems_.add((HAUpProtos.UploadSyncMsgLv.SyncItem) input.readMessage(HAUpProtos.UploadSyncMsgLv.SyncItem.PARSER, extensionRegistry));
                            break;
                        default:
                            if (!parseUnknownField(input, unknownFields, extensionRegistry, tag)) {
                                done = true;
                            }
                            break;
                    }

                }
            } catch (InvalidProtocolBufferException e) {
                throw e.setUnfinishedMessage(this);
            } catch (IOException e) {
                throw new InvalidProtocolBufferException(e)
                        .setUnfinishedMessage(this);
            } finally {
                if ((mutable_bitField0_ & 0x1) == 1) {
                    this.syncItems_ = Collections.unmodifiableList(this.syncItems_);
                }
                this.unknownFields = unknownFields.build();
                makeExtensionsImmutable();
            }
        }

        public static final Descriptors.Descriptor getDescriptor() {
            return (Descriptors.Descriptor) HAUpProtos.internal_static_UploadSyncMsgLv_descriptor;
        }

        protected GeneratedMessageV3.FieldAccessorTable internalGetFieldAccessorTable() {
            return ((GeneratedMessageV3.FieldAccessorTable) HAUpProtos.internal_static_UploadSyncMsgLv_fieldAccessorTable)
                    .ensureFieldAccessorsInitialized(HAUpProtos.UploadSyncMsgLv.class, HAUpProtos.UploadSyncMsgLv.Builder.class);
        }

        public List<HAUpProtos.UploadSyncMsgLv.SyncItem> getSyncItemsList() {
            return this.syncItems_;
        }


        public List<? extends HAUpProtos.UploadSyncMsgLv.SyncItemOrBuilder> getSyncItemsOrBuilderList() {
            return this.syncItems_;
        }


        public int getSyncItemsCount() {
            return this.syncItems_.size();
        }


        public HAUpProtos.UploadSyncMsgLv.SyncItem getSyncItems(int index) {
            return this.syncItems_.get(index);
        }


        public HAUpProtos.UploadSyncMsgLv.SyncItemOrBuilder getSyncItemsOrBuilder(int index) {
            return this.syncItems_.get(index);
        }


        public final boolean isInitialized() {
            byte isInitialized = this.memoizedIsInitialized;
            if (isInitialized == 1) return true;
            if (isInitialized == 0) return false;

            this.memoizedIsInitialized = 1;
            return true;
        }


        public void writeTo(CodedOutputStream output) throws IOException {
            for (int i = 0; i < this.syncItems_.size(); i++) {
                output.writeMessage(1, this.syncItems_.get(i));
            }
            this.unknownFields.writeTo(output);
        }


        public int getSerializedSize() {
            int size = this.memoizedSize;
            if (size != -1) return size;

            size = 0;
            for (int i = 0; i < this.syncItems_.size(); i++) {
                size += CodedOutputStream.computeMessageSize(1, this.syncItems_.get(i));
            }
            size += this.unknownFields.getSerializedSize();
            this.memoizedSize = size;
            return size;
        }


        public boolean equals(Object obj) {
            if (obj == this) {
                return true;
            }
            if (!(obj instanceof HAUpProtos.UploadSyncMsgLv)) {
                return super.equals(obj);
            }
            HAUpProtos.UploadSyncMsgLv other = (HAUpProtos.UploadSyncMsgLv) obj;

            boolean result = true;
            result = (result && getSyncItemsList().equals(other.getSyncItemsList()));
            result = (result && this.unknownFields.equals(other.unknownFields));
            return result;
        }

        public int hashCode() {
            if (this.memoizedHashCode != 0) {
                return this.memoizedHashCode;
            }
            int hash = 41;
            hash = 19 * hash + getDescriptorForType().hashCode();
            if (getSyncItemsCount() > 0) {
                hash = 37 * hash + 1;
                hash = 53 * hash + getSyncItemsList().hashCode();
            }
            hash = 29 * hash + this.unknownFields.hashCode();
            this.memoizedHashCode = hash;
            return hash;
        }


        public static HAUpProtos.UploadSyncMsgLv parseFrom(ByteString data)
                throws InvalidProtocolBufferException {
            return (HAUpProtos.UploadSyncMsgLv) PARSER.parseFrom(data);
        }


        public static HAUpProtos.UploadSyncMsgLv parseFrom(ByteString data,
                                                           ExtensionRegistryLite extensionRegistry)
                throws InvalidProtocolBufferException {
            return (HAUpProtos.UploadSyncMsgLv) PARSER.parseFrom(data, extensionRegistry);
        }


        public static HAUpProtos.UploadSyncMsgLv parseFrom(byte[] data)
                throws InvalidProtocolBufferException {
            return (HAUpProtos.UploadSyncMsgLv) PARSER.parseFrom(data);
        }


        public static HAUpProtos.UploadSyncMsgLv parseFrom(byte[] data,
                                                           ExtensionRegistryLite extensionRegistry)
                throws InvalidProtocolBufferException {
            return (HAUpProtos.UploadSyncMsgLv) PARSER.parseFrom(data, extensionRegistry);
        }


        public static HAUpProtos.UploadSyncMsgLv parseFrom(InputStream input) throws IOException {
            return (HAUpProtos.UploadSyncMsgLv) GeneratedMessageV3.
                    parseWithIOException(PARSER, input);
        }


        public static HAUpProtos.UploadSyncMsgLv parseFrom(InputStream input, ExtensionRegistryLite extensionRegistry)
                throws IOException {
            return (HAUpProtos.UploadSyncMsgLv) GeneratedMessageV3.
                    parseWithIOException(PARSER, input, extensionRegistry);
        }


        public static HAUpProtos.UploadSyncMsgLv parseDelimitedFrom(InputStream input) throws IOException {
            return (HAUpProtos.UploadSyncMsgLv) GeneratedMessageV3.
                    parseDelimitedWithIOException(PARSER, input);
        }


        public static HAUpProtos.UploadSyncMsgLv parseDelimitedFrom(InputStream input, ExtensionRegistryLite extensionRegistry) throws IOException {
            return (HAUpProtos.UploadSyncMsgLv) GeneratedMessageV3.
                    parseDelimitedWithIOException(PARSER, input, extensionRegistry);
        }


        public static HAUpProtos.UploadSyncMsgLv parseFrom(CodedInputStream input)
                throws IOException {
            return (HAUpProtos.UploadSyncMsgLv) GeneratedMessageV3.
                    parseWithIOException(PARSER, input);
        }


        public static HAUpProtos.UploadSyncMsgLv parseFrom(CodedInputStream input, ExtensionRegistryLite extensionRegistry)
                throws IOException {
            return (HAUpProtos.UploadSyncMsgLv) GeneratedMessageV3.
                    parseWithIOException(PARSER, input, extensionRegistry);
        }


        public Builder newBuilderForType() {
            return newBuilder();
        }


        public static Builder newBuilder() {
            return DEFAULT_INSTANCE.toBuilder();
        }


        public static Builder newBuilder(HAUpProtos.UploadSyncMsgLv prototype) {
            return DEFAULT_INSTANCE.toBuilder().mergeFrom(prototype);
        }


        public Builder toBuilder() {
            return (this == DEFAULT_INSTANCE) ? new Builder() : (new Builder()).
                    mergeFrom(this);
        }

        protected Builder newBuilderForType(GeneratedMessageV3.BuilderParent parent) {
            Builder builder = new Builder(parent);
            return builder;
        }

        private static final HAUpProtos.UploadSyncMsgLv DEFAULT_INSTANCE;

        public static HAUpProtos.UploadSyncMsgLv getDefaultInstance() {
            return DEFAULT_INSTANCE;
        }

        @Deprecated
        public static final Parser<UploadSyncMsgLv> PARSER = new AbstractParser<UploadSyncMsgLv>() {
            public HAUpProtos.UploadSyncMsgLv parsePartialFrom(CodedInputStream input, ExtensionRegistryLite extensionRegistry)
                    throws InvalidProtocolBufferException {
                return new HAUpProtos.UploadSyncMsgLv(input, extensionRegistry);
            }
        };

        public static Parser<UploadSyncMsgLv> parser() {
            return PARSER;
        }

        public Parser<UploadSyncMsgLv> getParserForType() {
            return PARSER;
        }

        public HAUpProtos.UploadSyncMsgLv getDefaultInstanceForType() {
            return DEFAULT_INSTANCE;
        }

        static {
            DEFAULT_INSTANCE = new HAUpProtos.UploadSyncMsgLv();
        }
    }

    public interface UploadAppStatusOrBuilder extends MessageOrBuilder {
        boolean hasAppStatus();

        HAUpProtos.UploadAppStatus.AppStatus getAppStatus();
    }

    public static final class UploadAppStatus
            extends GeneratedMessageV3
            implements UploadAppStatusOrBuilder {

        private static final long serialVersionUID = 0L;

        public enum AppStatus
                implements ProtocolMessageEnum {
            FORE_GROUND(1), BACK_GROUND(2);

            public static final int BACK_GROUND_VALUE = 2;
            public static final int FORE_GROUND_VALUE = 1;
            private static final Internal.EnumLiteMap<HAUpProtos.UploadAppStatus.AppStatus> internalValueMap = new Internal.EnumLiteMap<HAUpProtos.UploadAppStatus.AppStatus>() {
                public HAUpProtos.UploadAppStatus.AppStatus findValueByNumber(int number) {
                    return HAUpProtos.UploadAppStatus.AppStatus.forNumber(number);
                }
            };
            private static final AppStatus[] VALUES = values();
            private final int value;

            public final int getNumber() {
                return this.value;
            }


            @Deprecated
            public static AppStatus valueOf(int value) {
                return forNumber(value);
            }


            public static AppStatus forNumber(int value) {
                switch (value) {
                    case 1:
                        return FORE_GROUND;
                    case 2:
                        return BACK_GROUND;
                }

                return null;
            }


            public static Internal.EnumLiteMap<AppStatus> internalGetValueMap() {
                return internalValueMap;
            }


            public final Descriptors.EnumValueDescriptor getValueDescriptor() {
                return (Descriptors.EnumValueDescriptor) getDescriptor().getValues().get(ordinal());
            }


            public final Descriptors.EnumDescriptor getDescriptorForType() {
                return getDescriptor();
            }


            public static final Descriptors.EnumDescriptor getDescriptor() {
                return (Descriptors.EnumDescriptor) HAUpProtos.UploadAppStatus.getDescriptor().getEnumTypes().get(0);
            }


            public static AppStatus valueOf(Descriptors.EnumValueDescriptor desc) {
                if (desc.getType() != getDescriptor()) {
                    throw new IllegalArgumentException("EnumValueDescriptor is not for this type.");
                }
                return VALUES[desc.getIndex()];
            }

            AppStatus(int value) {
                this.value = value;
            }
        }


        private int bitField0_;
        public static final int APPSTATUS_FIELD_NUMBER = 1;
        private int appStatus_;
        private byte memoizedIsInitialized = -1;

        private UploadAppStatus(GeneratedMessageV3.Builder<?> builder) {
            super(builder);

        }

        private UploadAppStatus() {
            this.appStatus_ = 1;
        }

        public final UnknownFieldSet getUnknownFields() {
            return this.unknownFields;
        }

        private UploadAppStatus(CodedInputStream input, ExtensionRegistryLite extensionRegistry)
                throws InvalidProtocolBufferException {
            this();
            UnknownFieldSet.Builder unknownFields = UnknownFieldSet.newBuilder();

            try {
                boolean done = false;
                while (!done) {
                    int tag = input.readTag();
                    switch (tag) {
                        case 0:
                            done = true;
                            break;
                        case 8:
                            int rawValue = input.readEnum();
                            HAUpProtos.UploadAppStatus.AppStatus value = HAUpProtos.UploadAppStatus.AppStatus.valueOf(rawValue);
                            if (value == null) {
                                unknownFields.mergeVarintField(1, rawValue);
                                break;
                            }
                            this.bitField0_ |= 1;
                            this.appStatus_ = rawValue;
                            break;
                        default:
                            if (!parseUnknownField(input, unknownFields, extensionRegistry, tag)) {
                                done = true;
                            }
                            break;
                    }

                }
            } catch (InvalidProtocolBufferException e) {
                throw e.setUnfinishedMessage(this);
            } catch (IOException e) {
                throw new InvalidProtocolBufferException(e).setUnfinishedMessage(this);
            } finally {

                this.unknownFields = unknownFields.build();
                makeExtensionsImmutable();
            }
        }

        public static final Descriptors.Descriptor getDescriptor() {
            return (Descriptors.Descriptor) HAUpProtos.internal_static_UploadAppStatus_descriptor;
        }

        protected GeneratedMessageV3.FieldAccessorTable internalGetFieldAccessorTable() {
            return ((GeneratedMessageV3.FieldAccessorTable) HAUpProtos.internal_static_UploadAppStatus_fieldAccessorTable)
                    .ensureFieldAccessorsInitialized(HAUpProtos.UploadAppStatus.class, HAUpProtos.UploadAppStatus.Builder.class);
        }

        public boolean hasAppStatus() {
            return ((this.bitField0_ & 0x1) == 1);
        }

        public HAUpProtos.UploadAppStatus.AppStatus getAppStatus() {
            HAUpProtos.UploadAppStatus.AppStatus result = HAUpProtos.UploadAppStatus.AppStatus.valueOf(this.appStatus_);
            return (result == null) ? HAUpProtos.UploadAppStatus.AppStatus.FORE_GROUND : result;
        }

        public final boolean isInitialized() {
            byte isInitialized = this.memoizedIsInitialized;
            if (isInitialized == 1) return true;
            if (isInitialized == 0) return false;

            if (!hasAppStatus()) {
                this.memoizedIsInitialized = 0;
                return false;
            }
            this.memoizedIsInitialized = 1;
            return true;
        }


        public void writeTo(CodedOutputStream output) throws IOException {
            if ((this.bitField0_ & 0x1) == 1) {
                output.writeEnum(1, this.appStatus_);
            }
            this.unknownFields.writeTo(output);
        }


        public int getSerializedSize() {
            int size = this.memoizedSize;
            if (size != -1) return size;

            size = 0;
            if ((this.bitField0_ & 0x1) == 1) {
                size += CodedOutputStream.computeEnumSize(1, this.appStatus_);
            }
            size += this.unknownFields.getSerializedSize();
            this.memoizedSize = size;
            return size;
        }


        public boolean equals(Object obj) {
            if (obj == this) {
                return true;
            }
            if (!(obj instanceof HAUpProtos.UploadAppStatus)) {
                return super.equals(obj);
            }
            HAUpProtos.UploadAppStatus other = (HAUpProtos.UploadAppStatus) obj;

            boolean result = true;
            result = (result && hasAppStatus() == other.hasAppStatus());
            if (hasAppStatus()) result = (result && this.appStatus_ == other.appStatus_);
            result = (result && this.unknownFields.equals(other.unknownFields));
            return result;
        }

        public int hashCode() {
            if (this.memoizedHashCode != 0) {
                return this.memoizedHashCode;
            }
            int hash = 41;
            hash = 19 * hash + getDescriptorForType().hashCode();
            if (hasAppStatus()) {
                hash = 37 * hash + 1;
                hash = 53 * hash + this.appStatus_;
            }
            hash = 29 * hash + this.unknownFields.hashCode();
            this.memoizedHashCode = hash;
            return hash;
        }


        public static UploadAppStatus parseFrom(ByteString data)
                throws InvalidProtocolBufferException {
            return (HAUpProtos.UploadAppStatus) PARSER.parseFrom(data);
        }


        public static UploadAppStatus parseFrom(ByteString data,
                                                ExtensionRegistryLite extensionRegistry)
                throws InvalidProtocolBufferException {
            return (HAUpProtos.UploadAppStatus) PARSER.parseFrom(data, extensionRegistry);
        }


        public static UploadAppStatus parseFrom(byte[] data)
                throws InvalidProtocolBufferException {
            return (HAUpProtos.UploadAppStatus) PARSER.parseFrom(data);
        }


        public static UploadAppStatus parseFrom(byte[] data,
                                                ExtensionRegistryLite extensionRegistry)
                throws InvalidProtocolBufferException {
            return (HAUpProtos.UploadAppStatus) PARSER.parseFrom(data, extensionRegistry);
        }


        public static UploadAppStatus parseFrom(InputStream input) throws IOException {
            return GeneratedMessageV3.parseWithIOException(PARSER, input);
        }


        public static UploadAppStatus parseFrom(InputStream input, ExtensionRegistryLite extensionRegistry) throws IOException {
            return GeneratedMessageV3.parseWithIOException(PARSER, input, extensionRegistry);
        }


        public static UploadAppStatus parseDelimitedFrom(InputStream input) throws IOException {
            return GeneratedMessageV3.parseDelimitedWithIOException(PARSER, input);
        }


        public static UploadAppStatus parseDelimitedFrom(InputStream input, ExtensionRegistryLite extensionRegistry) throws IOException {
            return GeneratedMessageV3.parseDelimitedWithIOException(PARSER, input, extensionRegistry);
        }


        public static UploadAppStatus parseFrom(CodedInputStream input)
                throws IOException {
            return GeneratedMessageV3.parseWithIOException(PARSER, input);
        }


        public static UploadAppStatus parseFrom(CodedInputStream input, ExtensionRegistryLite extensionRegistry)
                throws IOException {
            return GeneratedMessageV3.parseWithIOException(PARSER, input, extensionRegistry);
        }


        public Builder newBuilderForType() {
            return newBuilder();
        }


        public static Builder newBuilder() {
            return DEFAULT_INSTANCE.toBuilder();
        }


        public static Builder newBuilder(HAUpProtos.UploadAppStatus prototype) {
            return DEFAULT_INSTANCE.toBuilder().mergeFrom(prototype);
        }


        public Builder toBuilder() {
            return (this == DEFAULT_INSTANCE) ? new Builder() : (new Builder()).
                    mergeFrom(this);
        }

        protected Builder newBuilderForType(GeneratedMessageV3.BuilderParent parent) {
            Builder builder = new Builder(parent);
            return builder;
        }

        public static final class Builder
                extends GeneratedMessageV3.Builder<Builder>
                implements HAUpProtos.UploadAppStatusOrBuilder {
            private int bitField0_;

            public static final Descriptors.Descriptor getDescriptor() {
                return (Descriptors.Descriptor) HAUpProtos.internal_static_UploadAppStatus_descriptor;
            }

            protected GeneratedMessageV3.FieldAccessorTable internalGetFieldAccessorTable() {
                return ((GeneratedMessageV3.FieldAccessorTable) HAUpProtos.internal_static_UploadAppStatus_fieldAccessorTable)
                        .ensureFieldAccessorsInitialized(HAUpProtos.UploadAppStatus.class, HAUpProtos.UploadAppStatus.Builder.class);
            }

            private Builder() {
                maybeForceBuilderInitialization();
            }

            private Builder(GeneratedMessageV3.BuilderParent parent) {
                super(parent);
                maybeForceBuilderInitialization();
            }

            private void maybeForceBuilderInitialization() {
                if (HAUpProtos.UploadAppStatus.alwaysUseFieldBuilders)
                    ;
            }


            public Builder clear() {
                super.clear();
                this.appStatus_ = 1;
                this.bitField0_ &= 0xFFFFFFFE;
                return this;
            }

            public Descriptors.Descriptor getDescriptorForType() {
                return (Descriptors.Descriptor) HAUpProtos.internal_static_UploadAppStatus_descriptor;
            }

            public HAUpProtos.UploadAppStatus getDefaultInstanceForType() {
                return HAUpProtos.UploadAppStatus.getDefaultInstance();
            }

            public HAUpProtos.UploadAppStatus build() {
                HAUpProtos.UploadAppStatus result = buildPartial();
                if (!result.isInitialized()) {
                    throw newUninitializedMessageException(result);
                }
                return result;
            }

            public HAUpProtos.UploadAppStatus buildPartial() {
                HAUpProtos.UploadAppStatus result = new HAUpProtos.UploadAppStatus(this);
                int from_bitField0_ = this.bitField0_;
                int to_bitField0_ = 0;
                if ((from_bitField0_ & 0x1) == 1) {
                    to_bitField0_ |= 1;
                }
                result.appStatus_ = this.appStatus_;
                result.bitField0_ = to_bitField0_;
                onBuilt();
                return result;
            }

            public Builder clone() {
                return (Builder) super.clone();
            }

            public Builder setField(Descriptors.FieldDescriptor field, Object value) {
                return (Builder) super.setField(field, value);
            }

            public Builder clearField(Descriptors.FieldDescriptor field) {
                return (Builder) super.clearField(field);
            }

            public Builder clearOneof(Descriptors.OneofDescriptor oneof) {
                return (Builder) super.clearOneof(oneof);
            }

            public Builder setRepeatedField(Descriptors.FieldDescriptor field, int index, Object value) {
                return (Builder) super.setRepeatedField(field, index, value);
            }

            public Builder addRepeatedField(Descriptors.FieldDescriptor field, Object value) {
                return (Builder) super.addRepeatedField(field, value);
            }

            public Builder mergeFrom(Message other) {
                if (other instanceof HAUpProtos.UploadAppStatus) {
                    return mergeFrom((HAUpProtos.UploadAppStatus) other);
                }
                super.mergeFrom(other);
                return this;
            }

            public Builder mergeFrom(HAUpProtos.UploadAppStatus other) {
                if (other == HAUpProtos.UploadAppStatus.getDefaultInstance()) return this;
                if (other.hasAppStatus()) {
                    setAppStatus(other.getAppStatus());
                }
                mergeUnknownFields(other.unknownFields);
                onChanged();
                return this;
            }

            public final boolean isInitialized() {
                if (!hasAppStatus()) return false;
                return true;
            }

            public Builder mergeFrom(CodedInputStream input, ExtensionRegistryLite extensionRegistry)
                    throws IOException {
                HAUpProtos.UploadAppStatus parsedMessage = null;
                try {
                    parsedMessage = (HAUpProtos.UploadAppStatus) HAUpProtos.UploadAppStatus.PARSER.parsePartialFrom(input, extensionRegistry);
                } catch (InvalidProtocolBufferException e) {
                    parsedMessage = (HAUpProtos.UploadAppStatus) e.getUnfinishedMessage();
                    throw e.unwrapIOException();
                } finally {
                    if (parsedMessage != null) {
                        mergeFrom(parsedMessage);
                    }
                }
                return this;
            }

            private int appStatus_ = 1;

            public boolean hasAppStatus() {
                return ((this.bitField0_ & 0x1) == 1);
            }

            public HAUpProtos.UploadAppStatus.AppStatus getAppStatus() {
                HAUpProtos.UploadAppStatus.AppStatus result = HAUpProtos.UploadAppStatus.AppStatus.valueOf(this.appStatus_);
                return (result == null) ? HAUpProtos.UploadAppStatus.AppStatus.FORE_GROUND : result;
            }

            public Builder setAppStatus(HAUpProtos.UploadAppStatus.AppStatus value) {
                if (value == null) {
                    throw new NullPointerException();
                }
                this.bitField0_ |= 1;
                this.appStatus_ = value.getNumber();
                onChanged();
                return this;
            }

            public Builder clearAppStatus() {
                this.bitField0_ &= 0xFFFFFFFE;
                this.appStatus_ = 1;
                onChanged();
                return this;
            }

            public final Builder setUnknownFields(final UnknownFieldSet unknownFields) {
                return (Builder) super.setUnknownFields(unknownFields);
            }

            public final Builder mergeUnknownFields(final UnknownFieldSet unknownFields) {
                return (Builder) super.mergeUnknownFields(unknownFields);
            }
        }

        private static final HAUpProtos.UploadAppStatus DEFAULT_INSTANCE;

        public static HAUpProtos.UploadAppStatus getDefaultInstance() {
            return DEFAULT_INSTANCE;
        }

        @Deprecated
        public static final Parser<UploadAppStatus> PARSER = new AbstractParser<UploadAppStatus>() {
            public HAUpProtos.UploadAppStatus parsePartialFrom(CodedInputStream input, ExtensionRegistryLite extensionRegistry)
                    throws InvalidProtocolBufferException {
                return new HAUpProtos.UploadAppStatus(input, extensionRegistry);
            }
        };

        public static Parser<UploadAppStatus> parser() {
            return PARSER;
        }

        public Parser<UploadAppStatus> getParserForType() {
            return PARSER;
        }

        public HAUpProtos.UploadAppStatus getDefaultInstanceForType() {
            return DEFAULT_INSTANCE;
        }

        static {
            DEFAULT_INSTANCE = new HAUpProtos.UploadAppStatus();
        }
    }

    // Builds the file descriptor from the serialized up.proto definition before any message descriptor is looked up.
    static {
        String[] descriptorData = {"\n\bup.proto\"\u0093\u0001\n\u0005Sauth\u0012\r\n\u0005msgid\u0018\u0001 \u0002(\t\u0012\t\n\u0001u\u0018\u0002 \u0002(\t\u0012\t\n\u0001v\u0018\u0003 \u0002(\t\u0012\n\n\u0002pk\u0018\u0004 \u0002(\t\u0012\u000b\n\u0003sid\u0018\u0005 \u0002(\t\u0012\r\n\u0005cflag\u0018\u0006 \u0002(\t\u0012\r\n\u0005guest\u0018\u0007 \u0002(\b\u0012\u000e\n\u0006hismsg\u0018\b \u0002(\b\u0012\f\n\u0004role\u0018\t \u0002(\u0005\u0012\u0010\n\bdeviceid\u0018\n \u0002(\t\"/\n\tSyncMsgLv\u0012\r\n\u0005msgid\u0018\u0001 \u0002(\t\u0012\u0013\n\u000bsync_msglvs\u0018\u0002 \u0003(\u0003\"\t\n\u0007SyncMsg\"\u00cb\u0001\n\u000fUploadSyncMsgLv\u0012,\n\tsyncItems\u0018\u0001 \u0003(\u000b2\u0019.UploadSyncMsgLv.SyncItem\u001a\u0089\u0001\n\bSyncItem\u0012:\n\u000bsyncMsgType\u0018\u0001 \u0001(\u000e2%.UploadSyncMsgLv.SyncItem.SyncMsgType\u0012\u0012\n\nsyncMsgLvs\u0018\u0002 \u0003(\u0003\"-\n\u000bSyncMsgType\u0012\u000e\n\nNO",
                "RMAL_MSG\u0010\u0001\u0012\u000e\n\nNOTICE_MSG\u0010\u0002\"o\n\u000fUploadAppStatus\u0012-\n\tappStatus\u0018\u0001 \u0002(\u000e2\u001a.UploadAppStatus.AppStatus\"-\n\tAppStatus\u0012\u000f\n\u000bFORE_GROUND\u0010\u0001\u0012\u000f\n\u000bBACK_GROUND\u0010\u0002B2\n\u001bcom.immomo.molive.impb.beanB\nHAUpProtos\u00a2\u0002\u0006HAPbUp"};
        Descriptors.FileDescriptor.InternalDescriptorAssigner assigner = new Descriptors.FileDescriptor.InternalDescriptorAssigner() {
            public ExtensionRegistry assignDescriptors(Descriptors.FileDescriptor root) {
                HAUpProtos.descriptor = root;
                return null;
            }
        };
        Descriptors.FileDescriptor.internalBuildGeneratedFileFrom(descriptorData, new Descriptors.FileDescriptor[0],
                assigner);
    }

    private static final Descriptors.Descriptor internal_static_Sauth_descriptor = (Descriptors.Descriptor) getDescriptor()
            .getMessageTypes().get(0);

    static {
        internal_static_Sauth_fieldAccessorTable = new GeneratedMessageV3.FieldAccessorTable(internal_static_Sauth_descriptor, new String[]{"Msgid", "U", "V", "Pk", "Sid", "Cflag", "Guest", "Hismsg", "Role", "Deviceid"});
    }

    private static final GeneratedMessageV3.FieldAccessorTable internal_static_Sauth_fieldAccessorTable;
    private static final Descriptors.Descriptor internal_static_SyncMsgLv_descriptor = (Descriptors.Descriptor) getDescriptor()
            .getMessageTypes().get(1);

    static {
        internal_static_SyncMsgLv_fieldAccessorTable = new GeneratedMessageV3.FieldAccessorTable(internal_static_SyncMsgLv_descriptor, new String[]{"Msgid", "SyncMsglvs"});
    }

    private static final GeneratedMessageV3.FieldAccessorTable internal_static_SyncMsgLv_fieldAccessorTable;
    private static final Descriptors.Descriptor internal_static_SyncMsg_descriptor = (Descriptors.Descriptor) getDescriptor()
            .getMessageTypes().get(2);

    static {
        internal_static_SyncMsg_fieldAccessorTable = new GeneratedMessageV3.FieldAccessorTable(internal_static_SyncMsg_descriptor, new String[0]);
    }

    private static final GeneratedMessageV3.FieldAccessorTable internal_static_SyncMsg_fieldAccessorTable;
    private static final Descriptors.Descriptor internal_static_UploadSyncMsgLv_descriptor = (Descriptors.Descriptor) getDescriptor()
            .getMessageTypes().get(3);

    static {
        internal_static_UploadSyncMsgLv_fieldAccessorTable = new GeneratedMessageV3.FieldAccessorTable(internal_static_UploadSyncMsgLv_descriptor, new String[]{"SyncItems"});
    }

    private static final GeneratedMessageV3.FieldAccessorTable internal_static_UploadSyncMsgLv_fieldAccessorTable;
    private static final Descriptors.Descriptor internal_static_UploadSyncMsgLv_SyncItem_descriptor = (Descriptors.Descriptor) internal_static_UploadSyncMsgLv_descriptor
            .getNestedTypes().get(0);

    static {
        internal_static_UploadSyncMsgLv_SyncItem_fieldAccessorTable = new GeneratedMessageV3.FieldAccessorTable(internal_static_UploadSyncMsgLv_SyncItem_descriptor, new String[]{"SyncMsgType", "SyncMsgLvs"});
    }

    private static final GeneratedMessageV3.FieldAccessorTable internal_static_UploadSyncMsgLv_SyncItem_fieldAccessorTable;
    private static final Descriptors.Descriptor internal_static_UploadAppStatus_descriptor = (Descriptors.Descriptor) getDescriptor()
            .getMessageTypes().get(4);

    private static Descriptors.FileDescriptor descriptor;

    static {
        internal_static_UploadAppStatus_fieldAccessorTable = new GeneratedMessageV3.FieldAccessorTable(internal_static_UploadAppStatus_descriptor, new String[]{"AppStatus"});
    }

    private static final GeneratedMessageV3.FieldAccessorTable internal_static_UploadAppStatus_fieldAccessorTable;


    public static Descriptors.FileDescriptor getDescriptor() {
        return descriptor;
    }
}
