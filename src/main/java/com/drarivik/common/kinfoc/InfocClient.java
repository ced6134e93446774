/*
 * Singleton that builds a shared parameter string once from the device. For each report, it turns
 * a table name and query string into bytes through the inherited getData and hands them to a
 * ReportSender backed by a ReportCache. report picks one of two send paths by sendType. Both paths
 * refuse when the constructor got no context (sender is null), when mInited is false, or when
 * enabled is false. close drops the static instance so the next getInstance builds a fresh client,
 * while flush, sync and setLimit are forwarded to the sender.
 */
package com.drarivik.common.kinfoc;

import android.content.Context;

import com.veltevia.toptenz.i.LogUtil;

class InfocClient extends KInfocClientNative {

	private static final int SEND_TYPE_DIRECT = 0;
	private static InfocClient instance = null;
	private Context context = null;
	String filesDir = null;
	String dataPublic = null;
	int publicId = 0;
	private int logLevel = 0;
	private boolean enabled = true;
	private ReportSender sender = null;
	private ReportCache cache = null;
	// 发送方式：0 走 sendDirect，其他走 sendBuffered
	private int sendType = SEND_TYPE_DIRECT;

	/**
	 * With a null context no field is set, so sender stays null and both send paths return false;
	 * publicId starts from the number the cache reports.
	 */
	InfocClient(Context c) {
		context = c;
		if (context != null) {
			filesDir = context.getFilesDir().getAbsolutePath();
			dataPublic = buildPublicData(context);
			cache = new ReportCache(context);
			sender = new ReportSender(context, cache);
			publicId = cache.getCount();
		}
	}

	/**
	 * Only the first caller's context is used; later contexts are ignored until close clears
	 * instance.
	 */
	public static synchronized InfocClient getInstance(Context context) {
		if (instance == null) {
			instance = new InfocClient(context);
		}
		return instance;
	}

	/**
	 * Produces a query-style string such as "uuid=...&pid=...&ver=...&tryno=1...", where a failing
	 * UUID lookup is logged and replaced by "0".
	 */
	private String buildPublicData(Context context) {
		StringBuilder sb = new StringBuilder();
		sb.append("uuid=");
		String uuid = "0";
		try {
			uuid = DeviceUtils.getUuid(context);
		} catch (Exception e) {
			LogUtil.log("KInfocClient", e);
		}
		sb.append(uuid);
		sb.append("&pid=");
		sb.append(DeviceUtils.getPid(context));

		sb.append("&ver=");
		sb.append(DeviceUtils.getVersion(context));

		sb.append("&tryno=");
		sb.append("1");

		sb.append("&db_tid1=");
		sb.append("1");

		sb.append("&db_tid2=");
		sb.append("1");
		sb.append("&db_tod1=");
		sb.append("1");
		sb.append("&db_tod2=");
		sb.append("1");
		sb.append("&db_tryno=");
		sb.append(new String(DeviceUtils.getDbTryNo(context)));
		sb.append("&db_iid=");
		sb.append("1");
		sb.append("&db_lastver=");
		sb.append("1");
		sb.append("&imsi=");
		sb.append(InfocHelper.getImsi(context));
		sb.append("&svrid=");
		sb.append("null");
		LogUtil.log("KInfoc", "dataPublic:" + sb.toString());
		return sb.toString();
	}

	/**
	 * @return false表示出现错误或未发送； true表示数据已交给发送器，但是是否发送成功不能通过该返回值判断
	 */
	private boolean sendDirect(String tableName, String dataString, boolean merge) {
		// Exceptions and a StackOverflowError from getData or the sender are both logged and
		// turned into false.
		try {
			if (sender == null) { return false; }
			if (!mInited || !enabled) { return false; }
			LogUtil.log("KInfoc", "tableName: " + tableName + " dataString: " + dataString + "mDataPublic = "
					+ dataPublic);
			byte[] data = getData(tableName, dataString, dataPublic, publicId, filesDir);
			if (data == null) {
				LogUtil.log("KInfoc", "getData return null");
				return false;
			}
			// The extra true argument is what separates this path from the three-argument send in
			// sendBuffered.
			sender.send(data, tableName, merge, true);
			return true;
		} catch (Exception e) {
			LogUtil.warn("KInfocClient", e.getMessage());
		} catch (java.lang.StackOverflowError e) {
			LogUtil.warn("KInfocClient", e.getMessage());
		}
		return false;
	}

	/**
	 * Unlike sendDirect, only a StackOverflowError from getData is caught; other exceptions from
	 * getData or sender.send reach the caller.
	 */
	private boolean sendBuffered(String tableName, String dataString, boolean mergeFlag) {
		boolean ret = true;
		if (sender == null) { return false; }
		if (!mInited || !enabled) { return false; }
		LogUtil.log("KInfoc", "tableName: " + tableName + " dataString: " + dataString);
		byte[] data = null;
		try {
			data = getData(tableName, dataString, dataPublic, publicId, filesDir);
		} catch (StackOverflowError e) {
			ret = false;
		}
		if (data == null) {
			LogUtil.log("KInfoc", "getData return null");
			ret = false;
		} else {
			sender.send(data, tableName, mergeFlag);
		}
		return ret;
	}

	public void close() {
		if (sender != null) {
			sender.close();
		}
		if (instance != null) {
			instance = null;
		}
		// With mInited false, any send through a reference kept from before close returns false.
		mInited = false;
	}

	public void setLogLevel(int logLevel) {
		this.logLevel = logLevel;
	}

	public void setLimit(long limit) {
		if (sender != null) {
			sender.setLimit(limit);
		}
	}

	public void report(final String tableName, final String dataString, final boolean mergeFlag) {
		// Null arguments are dropped silently, and the boolean results of both send methods are
		// discarded.
		if (tableName == null || dataString == null) { return; }
		switch (sendType) {
		case SEND_TYPE_DIRECT:
			sendDirect(tableName, dataString, mergeFlag);
			break;
		default:
			sendBuffered(tableName, dataString, mergeFlag);
			break;
		}
	}

	public void flush() {
		if (sender != null) {
			sender.flush();
		}
	}

	public void sync() {
		if (sender != null) {
			sender.sync();
		}
	}
}
