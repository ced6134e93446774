package com.drarivik.common.kinfoc;

import android.content.Context;

import com.veltevia.toptenz.i.LogUtil;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Posts packed records to the stats server on one background thread. A packet that fails is kept
 * by ReportCache; sync sends up to limit cached packets and drops each one the server accepts.
 * Buffered sends wait in memory until flush.
 */
class ReportSender implements KInfocCallback {
	static final String STATS_URL = "http://stats.leaderboard.example/c/";

	private final ReportCache cache;
	private final ExecutorService executorService = Executors.newSingleThreadExecutor();
	private final KInfocExecutor executor = new KInfocExecutor(executorService);
	private final List<KInfocPacket> buffered = new ArrayList<KInfocPacket>();
	/**
	 * The default, Long.MAX_VALUE, means sync has no cap.
	 */
	private long limit = Long.MAX_VALUE;

	ReportSender(Context context, ReportCache cache) {
		this.cache = cache;
	}

	/**
	 * Posts at once; merge also sends the cached packets after this one.
	 */
	void send(byte[] data, String table, boolean merge, boolean direct) {
		// table and direct are not used here. This packet is queued ahead of the cached ones that
		// sync queues.
		executor.enqueue(newPacket(data, null), STATS_URL, this);
		if (merge) {
			sync();
		}
	}

	/**
	 * Keeps the packet until flush; merge flushes at once.
	 */
	void send(byte[] data, String table, boolean merge) {
		// send and flush may run on different threads, so every access to buffered holds its lock.
		synchronized (buffered) {
			buffered.add(newPacket(data, null));
		}
		if (merge) {
			flush();
		}
	}

	void setLimit(long limit) {
		this.limit = limit;
	}

	void flush() {
		List<KInfocPacket> packets;
		synchronized (buffered) {
			// Copied and cleared under the lock; enqueueing happens outside it, so senders are not
			// held up by it.
			packets = new ArrayList<KInfocPacket>(buffered);
			buffered.clear();
		}
		for (KInfocPacket packet : packets) {
			executor.enqueue(packet, STATS_URL, this);
		}
	}

	/**
	 * Sends the oldest cached packets, at most limit of them.
	 */
	void sync() {
		long sent = 0;
		for (File file : cache.list()) {
			// A limit of 0 sends nothing. A limit of 3 with 5 files sends the 3 oldest and leaves
			// 2.
			if (sent >= limit) {
				break;
			}
			byte[] data = cache.read(file);
			// An unreadable file is deleted so that it is not tried on every sync.
			if (data == null) {
				cache.remove(file.getPath());
				continue;
			}
			KInfocPacket packet = newPacket(data, file.getPath());
			// Retry marks the packet as coming from the cache. On success its file is deleted; on
			// failure it is not saved a second time.
			packet.setRetry(true);
			executor.enqueue(packet, STATS_URL, this);
			// Counts packets queued, not packets delivered.
			sent++;
		}
	}

	/**
	 * Lets the posts already queued finish, then stops the thread; later packets are dropped.
	 */
	void close() {
		executor.setExecutor(null);
		executorService.shutdown();
	}

	@Override
	public void onSuccess(long serverTime, KInfocPacket packet) {
		packet.setSuccess(true);
		if (packet.isRetry()) {
			// Only packets made by sync carry records, and the first record is the file path.
			cache.remove((String) packet.getRecords().get(0));
		}
		LogUtil.log("KInfocSender", "posted, server time " + serverTime);
	}

	@Override
	public void onFailure(KInfocPacket packet) {
		packet.setSuccess(false);
		if (!packet.isRetry()) {
			// A failed retry keeps its existing file, so the cache never holds two copies of one
			// packet.
			cache.save(packet.getData());
		}
	}

	private KInfocPacket newPacket(byte[] data, String cachedPath) {
		KInfocPacket packet = new KInfocPacket();
		packet.setData(data);
		packet.setUrl(STATS_URL);
		// For a cached packet this is the time of the sync, not the time of the original send.
		packet.setTimestamp(System.currentTimeMillis());
		if (cachedPath != null) {
			packet.setRecords(Collections.singletonList(cachedPath));
		}
		return packet;
	}
}
