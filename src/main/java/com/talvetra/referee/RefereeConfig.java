/*
 * Holds the referee client settings, assembled through Builder. Builder starts with defaults for
 * the timeouts, check count, server address, port and a one-day interval. build calls
 * fillDefaults, which supplies defaults for a missing or empty domain, app name and process name
 * and for a null logger, time checker and host provider. It then copies every builder field into
 * package-private fields that other classes in this package read. enableSwitch is the only one of
 * those fields that is not final.
 */
package com.talvetra.referee;

import android.content.Context;
import android.text.TextUtils;

import com.talvetra.referee.hosts.DefaultHostEntryProvider;
import com.talvetra.referee.hosts.EmptyLogCallback;
import com.talvetra.referee.hosts.EmptyTimeChecker;
import com.talvetra.referee.hosts.HostEntryProvider;
import com.talvetra.referee.hosts.LogCallback;
import com.talvetra.referee.hosts.TimeChecker;

public class RefereeConfig {
	/**
	 * Implementations receive configuration text through onConfig.
	 */
	public static interface ConfigCallback {
		public static final String CONFIG_NAME = "cna_config2";

		void onConfig(String config);
	}

	/**
	 * desc:构造者类
	 */
	public static class Builder {
		private int timeout = 10000;// 超时时间
		private int connectTimeout = 15000;
		/**
		 * Copied unchanged to maxCheckTimes; unlike ApiHost.setThreshold, nothing here replaces
		 * zero or negative values.
		 */
		private int maxCheckTimes = 2;// 超过阈值次数，
		private boolean enableSwitch;// 是否允许开启备份IP
		/**
		 * Has a field default but is not checked by fillDefaults, so setHostAddress(null) yields a
		 * null address, whereas an empty host is replaced.
		 */
		private String hostAddress = "referee.service.example";// 服务器地址
		private String host;// 服务器域名
		private int port = 443;// 端口
		private LogCallback logger;
		private TimeChecker updateChecker;
		private Context context;
		private String appName;
		private String processName;
		/**
		 * 24 * 60 * 60 = 86400 seconds, one day.
		 */
		private long intervalSec = 24 * 60 * 60;// 秒
		private HostEntryProvider apiHostConfigs; // api服务器配置
		private ConfigCallback configCallback;

		public Builder(Context context) {
			this.context = context;
		}

		/**
		 * Defaults are filled on the builder itself, so a second build produces a config with the
		 * same filled values.
		 */
		public RefereeConfig build() {
			fillDefaults();
			return new RefereeConfig(this);
		}

		/**
		 * Strings are checked with TextUtils.isEmpty, so both null and "" trigger the default;
		 * configCallback and context get no default and may be null.
		 */
		private void fillDefaults() {
			if (TextUtils.isEmpty(host)) {
				host = "ap.service.example";
			}

			if (logger == null) {
				logger = new EmptyLogCallback();
			}

			if (updateChecker == null) {
				updateChecker = new EmptyTimeChecker();
			}

			if (TextUtils.isEmpty(appName)) {
				appName = "refereepf";
			}

			if (TextUtils.isEmpty(processName)) {
				processName = "mainapp";
			}

			if (apiHostConfigs == null) {
				apiHostConfigs = new DefaultHostEntryProvider();
			}
		}
		
		public Builder setApiHostConfigs(HostEntryProvider apiHostConfigs) {
			this.apiHostConfigs = apiHostConfigs;
			return this;
		}
		
		/**
		 * No setter validates its value, so zero or negative numbers pass through to the config
		 * unchanged.
		 */
		public Builder setTimeout(int timeout) {
			this.timeout = timeout;
			return this;
		}

		public Builder setConnectTimeout(int connectTimeout) {
			this.connectTimeout = connectTimeout;
			return this;
		}

		public Builder setMaxCheckTimes(int maxCheckTimes) {
			this.maxCheckTimes = maxCheckTimes;
			return this;
		}

		public Builder setEnableSwitch(boolean enableSwitch) {
			this.enableSwitch = enableSwitch;
			return this;
		}

		public Builder setHostAddress(String hostAddress) {
			this.hostAddress = hostAddress;
			return this;
		}

		public Builder setHost(String host) {
			this.host = host;
			return this;
		}

		public Builder setLogger(LogCallback logger) {
			this.logger = logger;
			return this;
		}

		public Builder setPort(int port) {
			this.port = port;
			return this;
		}

		public Builder setUpdateChecker(TimeChecker updateChecker) {
			this.updateChecker = updateChecker;
			return this;
		}

		public Builder setAppName(String appName) {
			this.appName = appName;
			return this;
		}

		public Builder setIntervalSec(long intervalSec) {
			this.intervalSec = intervalSec;
			return this;
		}

		public Builder setProcessName(String processName) {
			this.processName = processName;
			return this;
		}

		public Builder setConfigCallback(ConfigCallback configCallback) {
			this.configCallback = configCallback;
			return this;
		}

	}

	final int timeout;// 请求超时时间
	final int connectTimeout;// 请求连接超时时间
	final int maxCheckTimes;// 超过阈值次数，切换到备用IP
	boolean enableSwitch;// 是否允许开启备份IP
	final String hostAddress;// 服务器地址
	final String apHost;// 服务器域名
	final int port;// 端口
	final LogCallback logger;
	final TimeChecker updateChecker;
	final Context context;
	final String appName;
	final long intervalSec;// 秒
	final String processName;
	final HostEntryProvider apiHostConfigs; // api服务器配置
	final ConfigCallback configCallback;

	/**
	 * Copies values rather than keeping the builder, so later setter calls on the same builder do
	 * not change this config; referenced objects such as logger and context are shared.
	 */
	private RefereeConfig(Builder builder) {
		this.timeout = builder.timeout;
		this.connectTimeout = builder.connectTimeout;
		this.maxCheckTimes = builder.maxCheckTimes;
		this.enableSwitch = builder.enableSwitch;
		this.hostAddress = builder.hostAddress;
		this.apHost = builder.host;
		this.port = builder.port;
		this.logger = builder.logger;
		this.updateChecker = builder.updateChecker;
		this.context = builder.context;
		this.appName = builder.appName;
		this.intervalSec = builder.intervalSec;
		this.processName = builder.processName;
		this.apiHostConfigs = builder.apiHostConfigs;
		this.configCallback = builder.configCallback;
	}
}
