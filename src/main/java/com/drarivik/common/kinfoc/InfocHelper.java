/*
 * Static helpers that assemble analytics records as key/value maps, flatten them with mapToQuery
 * and pass them to the InfocClient singleton under fixed table names. init should run first, since
 * it stores the game id and the install time that reportGame sends; until then installTime is 0
 * and getGameId falls back to RankingStore. reportActive sends a launch record when ReportPrefs
 * allows it or the main version changed, reportRun sends a run record, and reportCrash sends a
 * text log of device fields and the stack trace. stop flushes pending data before closing the
 * client, and the IMSI and signature MD5 are cached after their first successful lookup.
 */
package com.drarivik.common.kinfoc;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.text.format.DateFormat;

import com.veltevia.toptenz.crash.CrashSignature;
import com.veltevia.toptenz.h.RootCheck;
import com.veltevia.toptenz.i.LogUtil;
import com.veltevia.toptenz.i.RankingStore;
import com.veltevia.toptenz.i.ReportPrefs;
import com.veltevia.toptenz.i.StringUtils;
import com.veltevia.toptenz.i.ViewUtil;

import java.io.PrintWriter;
import java.io.StringWriter;
import java.util.HashMap;
import java.util.Map;

public class InfocHelper {

	private static long installTime = 0l;
	private static int gameId = 0;
	private static String signMd5 = "";

	/**
	 * Joins entries as "k=v&k=v" in the map's iteration order without escaping, e.g. {a=1, b=2}
	 * may give "a=1&b=2"; an empty map gives "" and a null map the literal "null".
	 */
	static String mapToQuery(Map<String, String> map) {
		if (map != null) {
			StringBuilder sb = new StringBuilder();
			for (Map.Entry<String, String> e : map.entrySet()) {
				sb.append(e.getKey()).append("=").append(e.getValue()).append("&");
			}
			// A nonempty map leaves at least "=&", so this only strips the trailing "&".
			if (sb.length() > 1) {
				sb.deleteCharAt(sb.length() - 1);
			}
			return sb.toString();
		}
		return "null";
	}

	public static void reportActive() {
		String version = DeviceUtils.getVersion(ViewUtil.getContext());
		boolean shouldUpload = false;
		if (version != null && version.length() > 0) {
			// Integer.valueOf throws NumberFormatException when the version is not a plain
			// integer, e.g. "1.2".
			int mainVersion = Integer.valueOf(version);
			if (ReportPrefs.isMainVersionChanged(mainVersion)) {
				shouldUpload = true;
				ReportPrefs.setMainVersion(mainVersion);
			}
		}
		// 升级后立即发送一次启动统计
		if (!ReportPrefs.shouldReport() || shouldUpload) {
			InfocClient client = InfocClient.getInstance(ViewUtil.getContext());
			client.setLogLevel(0);
			reportGame(1, getGameId(), true);
			// The report time is recorded once the record is handed to the client, whatever the
			// send outcome.
			ReportPrefs.recordReport();
		}
	}

	/**
	 * 游戏启动上报 game:上报动作 installtime:安装时间 whichgame:游戏标识
	 * 
	 * signmd5:签名MD5值 others:预留字段，默认为0
	 * **/
	private static void reportGame(int action, int whichgame, boolean isReportFirstRun) {
		// action is 1 for the launch record from reportActive and 2 for the run record from
		// reportRun.
		KInfocRecord record = DeviceUtils.buildRecord(ViewUtil.getContext());
		Map<String, String> map = new HashMap<String, String>();
		map.put("osversion", record.release);
		map.put("model", record.model);
		map.put("brand", record.brand);
		map.put("root", RootCheck.getInstance().isRooted() ? "1" : "0");
		map.put("cmpy_version", "0");
		map.put("game", String.valueOf(action));
		map.put("installtime", String.valueOf(installTime));
		map.put("whichgame", String.valueOf(whichgame));
		map.put("signmd5", getSignMd5(ViewUtil.getContext()));
		map.put("others", "0");
		// isReportFirstRun becomes the merge flag of report.
		InfocClient.getInstance(ViewUtil.getContext()).report("mobile_m_ative_igame", mapToQuery(map),
				isReportFirstRun);
	}

	/**
	 * 心跳：设置发送上限后同步发送
	 * */
	public static void reportHeartbeat(Context context) {
		if (null == context) return;
		InfocClient client = InfocClient.getInstance(context);
		// The limit of 5 is applied to the sender before the synchronous send.
		client.setLimit(5L);
		client.sync();
	}

	/**
	 * 记录游戏标识并读取安装时间
	 * */
	public static void init(Context context, int gameId) {
		InstallInfo.init(context);
		RankingStore.getInstance(context).setWhichGame(gameId);
		// The install time is looked up per game id and sent with every game record.
		installTime = InstallInfo.getInstallTime(context, gameId);
		InfocHelper.gameId = gameId;
	}

	/**
	 * Tab展示统计上报
	 * */
	public static void reportTabShow(Context context, Map<String, String> map) {
		if (null == map || map.isEmpty()) return;
		InfocClient.getInstance(context).report("mobile_m_tab_show", mapToQuery(map), false);
	}

	/**
	 * 上传客户端的异常
	 * */
	public static void reportCrash(Throwable ex) {
		if (null == ex) { return; }
		// The signature becomes get_dump_key, computed from the throwable and its own stack trace.
		String crashSignature = CrashSignature.computeSignature(ex, ex.getStackTrace());
		String recordRet = buildCrashLog(ex);
		// Keeps at most 3999 characters; shorter logs, an empty one included, are kept whole.
		int length = recordRet.length();
		length = length >= RECORD_MAX_LEN ? RECORD_MAX_LEN - 1 : length;
		Map<String, String> map = new HashMap<String, String>();
		map.put("crash", recordRet.substring(0, length));
		map.put("get_dump_key", crashSignature);
		// Seconds since the epoch, e.g. 1700000000123 ms gives 1700000000.
		map.put("activetime", String.valueOf(System.currentTimeMillis() / 1000));
		map.put("whichgame", String.valueOf(getGameId()));
		LogUtil.log("KInfocHelper", "reportCarsh:" + mapToQuery(map));
		InfocClient.getInstance(ViewUtil.getContext()).report("mobile_m_ttcrash", mapToQuery(map), false);
	}

	private static final int RECORD_MAX_LEN = 4000;

	/**
	 * Returns "" when ex is null or any Exception occurs while writing, so reportCrash then sends
	 * an empty crash field. Otherwise the sections are device fields, the localized message
	 * (skipped when null) and the stack trace, with lines separated by CRLF.
	 */
	private static String buildCrashLog(Throwable ex) {
		String ret = "";
		if (ex != null) {
			try {
				String extra = DateFormat.format("yyyy-MM-dd kk:mm:ss", System.currentTimeMillis()).toString();
				KInfocRecord record = DeviceUtils.buildRecord(ViewUtil.getContext());
				StringWriter writer = new StringWriter();
				writer.write("--------Mobile Infomation--------\r\n");
				writer.write("VersionCode=" + record.versionCode + "\r\n" + "CurrentActivity=null" + "\r\n"
						+ "VersionName=" + record.versionName + "\r\n" + "CrashTime=" + extra + "\r\n" + "Channel="
						+ record.channel + "\r\n" + "AppFlags=" + record.appFlags + "\r\n" + "Debug=" + record.debug
						+ "\r\n" + "Imei=" + record.imei + "\r\n" + "Board=" + record.board + "\r\n" + "BootLoader="
						+ record.bootLoader + "\r\n" + "Brand=" + record.brand + "\r\n" + "CpuAbi=" + record.cpuAbi
						+ "\r\n" + "CpuAbi2=" + record.cpuAbi2 + "\r\n" + "Device=" + record.device + "\r\n"
						+ "Display=" + record.display + "\r\n" + "FingerPrint=" + record.fingerprint + "\r\n"
						+ "Hardware=" + record.hardware + "\r\n" + "Host=" + record.host + "\r\n" + "Nid="
						+ record.nid + "\r\n" + "Manufacturer=" + record.manufacturer + "\r\n" + "Model="
						+ record.model + "\r\n" + "Product=" + record.product + "\r\n" + "Radio=" + record.radio
						+ "\r\n" + "Tags=" + record.tags + "\r\n" + "Type=" + record.type + "\r\n" + "User="
						+ record.user + "\r\n" + "CodeName=" + record.codeName + "\r\n" + "Incremental="
						+ record.incremental + "\r\n" + "Release=" + record.release + "\r\n" + "Sdk=" + record.sdk
						+ "\r\n" + "SdkInt=" + record.sdkInt + "\r\n");
				writer.write("\r\n\r\n--------Exception Localize Message--------\r\n");
				String exceptionMsg = ex.getLocalizedMessage();
				if (exceptionMsg != null) {
					writer.write(exceptionMsg);
				}
				writer.write("\r\n\r\n--------Exception Stack Trace--------\r\n");
				PrintWriter pw = new PrintWriter(writer);
				if (pw != null) {
					// printStackTrace prints the chain of causes itself, each once.
					ex.printStackTrace(pw);
					pw.close();
				}
				ret = writer.toString();
				writer.close();
			} catch (Exception e) {
			}
		}
		return ret;
	}

	/**
	 * 游戏运行上报
	 * */
	public static void reportRun() {
		reportGame(2, getGameId(), false);
	}

	/**
	 * 先 flush 内存中的数据，再关闭客户端
	 * */
	public static void stop(Context context) {
		if (null == context) return;
		InfocClient client = InfocClient.getInstance(context);
		client.flush();
		client.close();
	}

	/**
	 * 0 means unset; if RankingStore also yields 0, the lookup repeats on every call.
	 */
	private static int getGameId() {
		if (gameId == 0) {
			gameId = RankingStore.getInstance(ViewUtil.getContext()).getWhichGame();
		}
		return gameId;
	}

	/**
	 * Reads "imsi" from the private "Kinfoc" preferences. When it is empty, the value is read from
	 * DeviceUtils and written back with a blocking commit, so an empty result is retried on the
	 * next call.
	 */
	public static String getImsi(Context c) {
		String result = "";
		if (c == null) { return result; }
		SharedPreferences preference = c.getSharedPreferences("Kinfoc", Context.MODE_PRIVATE);
		result = preference.getString("imsi", "");
		if (result.equals("") || result == null) {
			result = DeviceUtils.readImsi(c);
			preference.edit().putString("imsi", result).commit();
		}
		return result;
	}

	/**
	 * Computes the MD5 of the first signing certificate's char string only once and keeps it in
	 * signMd5. A failed lookup leaves it blank, so the next call tries again.
	 */
	private static String getSignMd5(Context context) {
		if (StringUtils.isBlank(signMd5)) {
			PackageInfo pkg = null;
			try {
				pkg = context.getPackageManager().getPackageInfo(context.getPackageName(),
						PackageManager.GET_SIGNATURES);
			} catch (Exception e) {
			}
			if (pkg != null && pkg.signatures != null && pkg.signatures[0] != null) {
				signMd5 = StringUtils.md5(pkg.signatures[0].toCharsString());
			}
		}
		return signMd5;
	}
}
