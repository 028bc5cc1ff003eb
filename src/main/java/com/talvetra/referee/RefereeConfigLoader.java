/*
 * Downloads a JSON configuration from a referee endpoint and turns it into a list of ApiHost
 * entries, making up to three attempts. readBytes fetches the raw body, and fetchConfig builds the
 * request URL, parses the idc, cdn and referee host groups, and writes scalar settings into the
 * caller's params array. Parsing also pushes ports and a fail count into the RefereeManager
 * singleton and may write a file in the app's files directory.
 */
package com.talvetra.referee;

import android.text.TextUtils;

import com.talvetra.referee.net.FileUtils;

import java.io.BufferedInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLConnection;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class RefereeConfigLoader {
  public static final String KEY_OK = "ok";
  public static final String KEY_ERROR_CODE = "ec";
  public static final String KEY_ERROR_MESSAGE = "em";

  private RefereeLogger logger = RefereeLogger.getInstance();

  /**
   * Buffers the whole body in memory in 4096-byte reads; the finally block disconnects HTTP
   * connections even when reading throws.
   */
  public static byte[] readBytes(URL url) throws Exception {
    URLConnection conn = url.openConnection();

    try {
      InputStream in = new BufferedInputStream(conn.getInputStream());

      ByteArrayOutputStream out = new ByteArrayOutputStream();
      byte[] buf = new byte[4096];
      int readed;
      while ((readed = in.read(buf)) != -1) {
        out.write(buf, 0, readed);
      }
      in.close();
      return out.toByteArray();
    } finally {
      if (conn instanceof HttpURLConnection) {
        ((HttpURLConnection)conn).disconnect();
      }
    }
  }

  /**
   * params needs at least four slots. Returns null when "ok" is false or absent, leaving params
   * untouched.
   */
  public List<ApiHost> fetchConfig(int[] params, int version, String domain) throws Exception {
    String refereeUrl = "";
    // Attempts 0 and 1 sleep one second after a failure, and attempt 2 rethrows the exception, so
    // the caller sees the last error.
    for (int i = 0; i < 3; ++i) {
      try {
        if (TextUtils.isEmpty(domain)) {
          refereeUrl = "http://" + RefereeManager.hostDomain + "/config?version=" + version;
        } else {
          refereeUrl = domain + "?version=" + version;
        }
        //解析域名，若得到不同的地址则替换URL中的主机
        String refereHost = new URL(refereeUrl).getHost();
        String realReferHost = RefereeManager.getInstance().resolveHost(refereeUrl);
        // The host is swapped only when the resolved value is non-empty and differs;
        // String.replace changes every occurrence of that text in the URL.
        String requestUrl = !TextUtils.isEmpty(realReferHost) && !TextUtils.equals(realReferHost, refereHost) ? refereeUrl.replace(refereHost, realReferHost) : refereeUrl;
        logger.log("jarek referee url:" + requestUrl);
        byte[] result = readBytes(new URL(requestUrl));
        String stringResult = new String(result);
        logger.log("jarek stringResult:" + stringResult);
        List<ApiHost> apiHosts = new ArrayList<ApiHost>();
        JSONObject refereconfigs = new JSONObject(stringResult);
        logger.log("jarek refereconfigs=" + refereconfigs);

        // optBoolean yields false for a missing key, which counts as no update.
        boolean ok = refereconfigs.optBoolean("ok");
        if (!ok) {
          logger.log("jarek no update....");
          apiHosts = null;
        } else {
          // Missing numeric keys default to 0 through optLong and optInt.
          long connectTimeMax = refereconfigs.optLong("max_ct");
          int cdnFails = refereconfigs.optInt("cdn_fails");
          int idcFails = refereconfigs.optInt("idc_fails");
          // params is filled before the host groups are parsed, so a later parse failure still
          // leaves these values written.
          params[0] = refereconfigs.optInt("referee_update_interval");
          params[1] = refereconfigs.optInt("version");
          params[2] = refereconfigs.optBoolean("enable_new_referee", true) ? 1 : 0;
          params[3] = refereconfigs.optInt("clean_current_available_address", 0);

          // getJSONObject throws when "idc" is missing, which fails this attempt and triggers a
          // retry; the same holds for "cdn", the referee array and "ap".
          JSONObject idcArray = refereconfigs.getJSONObject("idc");
          Iterator<String> iter = idcArray.keys(); //迭代idc
          while (iter.hasNext()) {
            String key = iter.next();  //获取idc的key值
            ApiHost apiHost = new ApiHost(key);
            JSONArray hosts = idcArray.getJSONArray(key);  //获取idc的host列表
            IpHost[] ipHosts = new IpHost[hosts.length()];
            for (int j = 0; j < hosts.length(); ++j) {
              JSONObject host = hosts.getJSONObject(j);
              IpHost ipHost = new IpHost();
              ipHost.host = host.getString("host");
              ipHost.weight = host.getInt("weight");
              ipHosts[j] = ipHost;
            }

            apiHost.setIpHosts(ipHosts);
            // Hosts from "idc" get type 1, a weight and the max connect time; "cdn" hosts get type
            // 3, and the referee entry gets type 4.
            apiHost.setHostType(1);
            apiHost.setConnectTimeMax(connectTimeMax);
            apiHost.setThreshold(idcFails);
            apiHosts.add(apiHost);
          }

          JSONObject cdnArray = refereconfigs.getJSONObject("cdn");
          iter = cdnArray.keys(); //迭代cdn
          while (iter.hasNext()) {
            String key = iter.next();  //获取cdn的key值
            ApiHost apiHost = new ApiHost(key);
            apiHost.setHostType(3);
            JSONArray hosts = cdnArray.getJSONArray(key);  //获取cdn的host列表
            IpHost[] ipHosts = new IpHost[hosts.length()];
            for (int j = 0; j < hosts.length(); ++j) {
              IpHost ipHost = new IpHost();
              // CDN entries are plain host strings with no weight.
              ipHost.host = hosts.getString(j);
              ipHosts[j] = ipHost;
            }

            apiHost.setIpHosts(ipHosts);
            apiHosts.add(apiHost);
            apiHost.setThreshold(cdnFails);
          }

          RefereeLogger.getInstance().log("jarek referee:" + RefereeManager.hostDomain);
          // The referee's own addresses sit under a key equal to the current hostDomain.
          JSONArray refereeIps = refereconfigs.getJSONArray(RefereeManager.hostDomain);
          IpHost[] ipHosts = new IpHost[refereeIps.length()];
          for (int j = 0; j < refereeIps.length(); ++j) {
            IpHost ipHost = new IpHost();
            ipHost.host = refereeIps.getString(j);
            ipHosts[j] = ipHost;
          }
          ApiHost apiHost = new ApiHost(RefereeManager.hostDomain, ipHosts);
          apiHost.setHostType(4);
          // The referee threshold defaults to 1 when "referee_fails" is absent.
          apiHost.setThreshold(refereconfigs.optInt("referee_fails", 1));
          apiHosts.add(apiHost);

          JSONObject imj = refereconfigs.getJSONObject("ap");
          JSONArray ports = imj.getJSONArray("port");
          int[] portsInt = new int[ports.length()];
          for (int j = 0; j < ports.length(); ++j) {
            portsInt[j] = ports.getInt(j);
          }

          // An empty port array keeps whatever ports the manager already holds.
          if (portsInt.length > 0) {
            RefereeManager.getInstance().setImjPorts(portsInt);
          }

          if (refereconfigs.has("cna")) {
            // The "cna" string is stored in the cna_config2 file, which is created first if it is
            // absent.
            File cna = new File(RefereeManager.getInstance().getContext().getFilesDir(), "cna_config2");
            if (!cna.exists()) {
              cna.createNewFile();
            }
            FileUtils.writeString(cna, refereconfigs.getString("cna"));
          }

          // Defaults to 1 when "ap_fails" is absent.
          int failCount = refereconfigs.optInt("ap_fails", 1);
          RefereeManager.getInstance().setFailCount(failCount);
        }

        return apiHosts;
      } catch (Exception ex) {
        // The failure is reported with the unresolved URL, not the host-substituted one.
        RefereeManager.getInstance().fetchUrl(refereeUrl);
        if (i < 2) {
          Thread.sleep(1000L);
        } else {
          throw ex;
        }
      }
    }
    throw new Exception("failed to get referee");
  }
}
