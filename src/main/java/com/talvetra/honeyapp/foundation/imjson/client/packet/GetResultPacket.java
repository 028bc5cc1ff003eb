/*
 * Sends a "get" request naming one or more namespaces and collects the reply. Callers add
 * namespaces, then execute or fetchResults joins them with commas into the ns field and runs the
 * parent's execute. When a reply arrives, matchReceive copies each listed namespace's string value
 * into results or records an error, and fetchResults then throws that error or returns the map.
 * The namespace list also travels through a Parcel, after the parent's data.
 */
package com.talvetra.honeyapp.foundation.imjson.client.packet;

import android.os.Parcel;
import android.os.Parcelable;

import com.talvetra.honeyapp.foundation.imjson.client.AbstractConnection;
import com.talvetra.honeyapp.foundation.imjson.client.errors.CodedException;
import com.talvetra.honeyapp.foundation.imjson.client.errors.ImException;
import com.talvetra.honeyapp.foundation.imjson.client.protocol.ProtocolKeys;
import com.talvetra.honeyapp.foundation.util.StringUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;

public class GetResultPacket extends WaitResultPacket {
    /**
     * Created on the first namespace found in a reply and never reset, so later matched replies
     * add to the same map.
     */
    private Map<String, Object> results = null;
    /**
     * Set by matchReceive; an ec field in the reply replaces an earlier not-found error.
     */
    private Exception error = null;
    private List<String> namespaces = null;

    public GetResultPacket() {
        super();
        setAction("get");
        namespaces = new ArrayList<>();
    }

    public static final Parcelable.Creator<GetResultPacket> CREATOR
            = new Parcelable.Creator<GetResultPacket>() {
        @Override
        public GetResultPacket createFromParcel(Parcel in) {
            return new GetResultPacket(in);
        }

        @Override
        public GetResultPacket[] newArray(int size) {
            return new GetResultPacket[size];
        }
    };

    public void addNamespace(String namespace) {
        // There is no duplicate check, so adding "a" twice sends "a,a".
        namespaces.add(namespace);
    }

    public void clearNamespaces() {
        namespaces.clear();
    }

    /**
     * Returns the live list, so changes made through it alter what the next request sends.
     */
    public List<String> getNamespaces() {
        return namespaces;
    }

    @Override
    @Deprecated
    public IMJPacket execute(AbstractConnection conn) throws Exception {
        putField(ProtocolKeys.NAMESPACE, (Object) StringUtils.join(namespaces, ","));
        return super.execute(conn);
    }

    /**
     * This writes the joined namespace list under the ns field and then calls the parent execute.
     * Once a reply has been matched, this either throws the recorded error or returns a non-null
     * map.
     */
    public Map<String, Object> fetchResults(AbstractConnection conn) throws Exception {
        // Must be written before super.execute so the outgoing packet carries it, e.g.
        // ["user","config"] becomes "user,config".
        putField(ProtocolKeys.NAMESPACE, (Object) StringUtils.join(namespaces, ","));
        super.execute(conn);
        if (this.error != null) {
            throw this.error;
        }
        return this.results;
    }

    @Override
    public boolean matchReceive(IMJPacket inPacket) throws JSONException, Exception {
        // Namespaces come from the reply's own ns field, not from this packet's list.
        String ns = inPacket.getNamespace();
        if (!StringUtils.isEmpty(ns)) {
            String[] nss = StringUtils.split(ns, ",");
            for (String namespace : nss) {
                String result = inPacket.getStringField(namespace);
                // A namespace with no string field is skipped; for ns "a,b" where only a is
                // present, results becomes {a=...}.
                if (result != null) {
                    if (this.results == null) {
                        this.results = new HashMap<>();
                    }
                    this.results.put(namespace, result);
                }
            }
        }
        if (this.results == null) {
            this.error = new ImException("Result Not Found." + inPacket.toJson());
        }

        // 失败，服务端有可能会返回ec，这里如果返回貌似什么结果都没有，所以把错误定位到指定的异常state
        if (inPacket.hasField(ProtocolKeys.ERROR_CODE)) {
            this.error = new CodedException(inPacket.getIntField(ProtocolKeys.ERROR_CODE),
                    inPacket.getStringField(ProtocolKeys.ERROR_MESSAGE));
        }

        // The parent's boolean is returned unchanged.
        return super.matchReceive(inPacket);

    }

    @Override
    public void writeToParcel(Parcel out, int flags) {
        super.writeToParcel(out, flags);
        // Written after the parent's data; the Parcel constructor reads it back in the same order.
        String[] nss = new String[namespaces.size()];
        for (int i = 0; i < namespaces.size(); i++) {
            nss[i] = namespaces.get(i);
        }
        out.writeStringArray(nss);
    }

    @Override
    public void handleResult(IMJPacket outPacket) throws JSONException {
        super.handleResult(outPacket);
        this.waitForResult(getId());
    }

    protected GetResultPacket(Parcel in) {
        super(in);
        setAction("get");
        namespaces = new ArrayList<>();
        // Indices follow the array order, so the list keeps the order it had when it was written.
        String[] nss = in.createStringArray();
        for (int i = 0; i < nss.length; i++) {
            namespaces.add(i, nss[i]);
        }
    }
}
