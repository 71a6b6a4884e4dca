/*
 * Opens a socket to one of several server addresses and runs a key exchange on it before the
 * socket becomes the channel's connection. open gets address lists and passes each to connectAll.
 * connectAll splits a list among worker threads that start together and race. The first worker
 * whose socket both connects and passes prepare installs it with a compare-and-set, and the other
 * workers close their sockets. If the primary list fails, web addresses and then fallback
 * addresses are tried in turn, and subclasses supply the key-exchange and heartbeat message
 * formats.
 */
package com.duowan.mobile.connection;

import android.os.SystemClock;
import android.text.TextUtils;

import com.duowan.mobile.connection.FailureReporter.ErrorCode;
import com.duowan.mobile.connection.socket.SocketBase;
import com.duowan.mobile.connection.socket.SocketFactory;
import com.duowan.mobile.net.AddressResolver;
import com.duowan.mobile.net.ProxyConnector;
import com.duowan.mobile.net.ProxyStatus;
import com.duowan.mobile.net.SdkConfig;
import com.duowan.mobile.protocol.ProtoRsa;
import com.duowan.mobile.utils.Codec;
import com.duowan.mobile.utils.ListUtils;
import com.duowan.mobile.utils.Logger;
import com.duowan.mobile.utils.NetworkUtils;

import java.net.InetSocketAddress;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.concurrent.atomic.AtomicReference;

public abstract class AbstractDataChannel {
	/**
	 * Default keep-alive timeout, in seconds like the key exchange's heartbeat interval. A successful
	 * key exchange replaces it, and it is restored when prepare throws, unless the channel already
	 * holds another socket.
	 */
	public static final long TIMEOUT_SECONDS = TimeUnit.MINUTES.toSeconds(2);
	/**
	 * Installed socket that has passed the key exchange, or null. Workers set it only by
	 * compare-and-set from null, and closeSocket clears it, so at most one socket is installed at
	 * a time.
	 */
	private AtomicReference<SocketBase> socket = new AtomicReference<SocketBase>();
	/**
	 * True while an open call is running, so two opens do not connect in parallel.
	 */
	private AtomicBoolean connecting = new AtomicBoolean();
	private AtomicBoolean webFallbackEnabled = new AtomicBoolean(true);
	/**
	 * Keep-alive timeout in seconds from the last accepted key exchange; DataChannel turns it into
	 * the dispatcher's proto interval.
	 */
	private long timeout = TIMEOUT_SECONDS;
	/**
	 * Version from the last accepted key acknowledgement; it is 0 by default and after a prepare
	 * that throws.
	 */
	private int keyVersion = 0;
	/**
	 * Last key pair fetched; prepare checks this field to decide whether to parse the
	 * acknowledgement.
	 */
	private ProtoRsa rsaKeyPair = null;

	/**
	 * Shared by one connectAll call and its workers. Each worker counts down ready and then waits
	 * on start, so all begin together. done is released by the first worker to see the channel
	 * connected, or by the last worker to finish. running is cleared afterwards so slower workers
	 * stop early.
	 */
	protected static final class ConnectSync {
		final CountDownLatch start = new CountDownLatch(1);
		final CountDownLatch done = new CountDownLatch(1);
		final AtomicBoolean running = new AtomicBoolean(true);
		final AtomicInteger remaining = new AtomicInteger(0);
		final CountDownLatch ready;

		/**
		 * threads must equal the number of workers submitted, or ready never reaches zero and
		 * remaining never hits 0.
		 */
		public ConnectSync(int threads) {
			ready = new CountDownLatch(threads);
			remaining.set(threads);
		}
	}

	/**
	 * Tries the addresses of one slice in order, each on a new socket, until it installs one.
	 */
	protected final class ConnectWorker implements Runnable {
		private final ConnectSync sync;
		private final List<String> addresses;
		private final InetSocketAddress proxy;

		public ConnectWorker(ConnectSync sync, List<String> addresses) {
			this.sync = sync;
			this.addresses = addresses;
			// With this constructor proxy is null, so direct connects pass no proxy and tryConnect
			// skips proxies in state 101.
			this.proxy = null;
		}

		@Override
		public final void run() {
			FailureReporter reporter = new FailureReporter();
			// When the config is active only the slice's first address is tried; otherwise up to
			// three are tried, so a slice of five addresses gets three attempts.
			int size = 1;
			if (!SdkConfig.getInstance().isActive()) {
				size = Math.min(addresses.size(), 3);
			}
			// Readiness is signalled before waiting so connectAll can release all workers at once.
			// An interrupt during the wait only starts this worker early.
			sync.ready.countDown();
			Logger.i("login", "connect worker is ready");
			try {
				sync.start.await();
			} catch (InterruptedException ignored) {
			}
			String host = null;
			SocketBase socket = null;
			int port = 0;
			for (int i = 0; i < size; i++) {
				host = addresses.get(i);
				try {
					Logger.i("login", "connect, worker begin");
					socket = SocketFactory.create(SdkConfig.getInstance().getConnectionType());
					Logger.d("login", "ConnectTask, socket = %s", socket);
					port = SdkConfig.getInstance().getAddressResolver().pickPort();
					long started = SystemClock.elapsedRealtime();
					boolean connected = false;
					// running is checked before connecting and again before the key exchange,
					// because once connectAll has its result any further work would be thrown
					// away.
					if (!sync.running.get()) {
						Logger.w("login", "connect is stopped");
					} else if (!tryConnect(socket, host, port, reporter)) {
						Logger.e("login", "connect, socket fails to connect %s:%d", host, port);
					} else if (!sync.running.get()) {
						Logger.w("login", "connect is stopped");
					} else if (!prepare(socket, reporter)) {
						Logger.e("login", "connect, socket fails to prepare %s:%d", host, port);
					} else {
						// Only the first successful worker installs its socket; for the others the
						// compare-and-set fails and their socket is closed below.
						connected = AbstractDataChannel.this.socket.compareAndSet(null, socket);
					}
					if (connected) {
						Logger.i("login", "connect, succ to connect %s:%d", host, port);
						long cost = (SystemClock.elapsedRealtime() - started);
						StringBuilder sb = new StringBuilder(host);
						sb.append("-").append(port);
						// The connect cost in ms and a "host-port" string go to the reporting
						// call. The loop ends whether the call succeeds or throws, because the
						// socket is already installed.
						try {
							com.yy.b.a.b.a().a("sjyysdkconnect", "", cost, sb.toString());
							// break loop
							break;
						} catch (Exception e) {
							Logger.w(reporter, "HiidoSDK reportSuccess has error, %s", e);
							break;
						}
					}
					// Reached by every attempt that did not install its socket, so each unused
					// socket is closed before the next address.
					socket.close();
				} catch (Exception e) {
					final String errmsg = e.toString();
					Logger.e("login", "fail to connect, %s", e);
					if (socket != null) {
						socket.close();
					}
					reporter.reportFailure(host, port, errmsg);
				}
			}
			// A connected channel releases connectAll at once. Otherwise the last worker to
			// finish, when remaining reaches 0, releases it.
			if (isConnected()) {
				sync.done.countDown();
			} else {
				if (sync.remaining.decrementAndGet() == 0) {
					sync.done.countDown();
				}
			}
		}

		/**
		 * Connects through the configured proxies in shuffled order until one succeeds, or
		 * directly when there are none or the network reports no proxy. Each failure goes to
		 * reporter when it is given, and false means every route failed.
		 */
		private boolean tryConnect(SocketBase socket, String host, int port, FailureReporter reporter) {
			List<ProxyStatus> proxies = SdkConfig.getInstance().getProxies();
			if (!ListUtils.isEmpty(proxies) && !NetworkUtils.isNoProxy()) {
				Logger.d("login", "connect with tcp proxy");
				proxies = AddressResolver.shuffle(proxies);
				for (ProxyStatus proxy : proxies) {
					int state = proxy.getState();
					// States 100 and 200 are always skipped, 101 is used only when this worker has
					// a proxy, and 201 only when it has none. Any other state is tried.
					switch (state) {
					case 100:
					case 200:
						continue;
					case 101:
						if (this.proxy == null) {
							continue;
						}
						break;
					case 201:
						if (this.proxy != null) {
							continue;
						}
						break;
					default:
						break;
					}
					ProxyConnector connector = new ProxyConnector(proxy.getAddress(), proxy.getHeaderProvider());
					if (connector.connect(host, port, socket, this.proxy)) {
						return true;
					}
					if (reporter != null) {
						reporter.reportFailure(host, port, "connect proxy fail", proxy.getAddress().host,
								proxy.getAddress().port);
					}
				}
			} else {
				Logger.d("login", "No proxy, call socket.connect");
				try {
					socket.connect(new InetSocketAddress(host, port), this.proxy);
					return true;
				} catch (Exception e) {
					if (reporter != null) {
						reporter.reportFailure(host, port, e.toString());
					}
				}
			}
			return false;
		}
	}

	public final long getTimeout() {
		return timeout;
	}

	public final SocketBase getSocket() {
		return socket.get();
	}

	/**
	 * The socket is detached before it is closed, so concurrent callers close it at most once.
	 */
	public final void closeSocket() {
		SocketBase s = socket.getAndSet(null);
		if (s != null) {
			s.close();
		}
	}

	/**
	 * Check if data channel is healthy
	 */
	public final boolean isConnected() {
		SocketBase socket = this.socket.get();
		return socket != null && socket.isConnected();
	}

	/**
	 * Returns true at once if already connected, or if another open is running, without waiting
	 * for that open's outcome. Otherwise it tries primary, then web, then fallback addresses
	 * through connectAll and stops once a socket is installed. It returns false when all fail or
	 * when another thread wins the connecting flag.
	 */
	public final boolean open() {
		Logger.i("login", "DataChannel.open begin, isConnected = %b, isConnecting = %b", isConnected(),
				connecting.get());
		if (isConnected() || connecting.get()) {
			return true;
		}
		// Drops an installed socket that is no longer connected, because workers can only install
		// into an empty slot.
		closeSocket();
		boolean result = true;
		if (connecting.compareAndSet(false, true)) {
			try {
			if (isConnected()) {
				Logger.i("login", "DataChannel.open, second check, isConnected is true");
			} else {
				Logger.i("login", "DataChannel.open, connect begin");
				List<String> addresses = SdkConfig.getInstance().getAddressResolver().getAddresses(false);
				ReportTag reportHiido = new ReportTag();
				// An empty list is reported as a failure and a non-empty one with its joined
				// addresses. With an empty list connectAll returns at once and the later lists are
				// still tried.
				if (ListUtils.isEmpty(addresses)) {
					try {
						com.yy.b.a.b.a().a("sjyysdkdns", "", "", "DNS fail", "");
					} catch (Exception e) {
						Logger.w(reportHiido, "HiidoSDK reportFailure has error, %s", e);
					}
				} else {
					try {
						com.yy.b.a.b.a().a("sjyysdkdns", "", 0L, TextUtils.join("-", addresses.toArray()));
					} catch (Exception e) {
						Logger.w(reportHiido, "HiidoSDK reportSuccess has error, %s", e);
					}
				}

				connectAll(addresses);
				Logger.i("login", "DataChannel.open, connect end");
				AddressResolver resolver = SdkConfig.getInstance().getAddressResolver();
				if (!isConnected() && !resolver.isWebEnabled() && webFallbackEnabled.get()) {
					Logger.i("login", "DataChannel.open, connect fail, try web addresses");
					addresses = SdkConfig.getInstance().getAddressResolver().getWebAddresses();
					connectAll(addresses);
				}
				if (!isConnected() && !resolver.isWebEnabled()) {
					Logger.i("login", "DataChannel.open, connect fail, try fallback");
					addresses = SdkConfig.getInstance().getAddressResolver().getAddresses(true);
					connectAll(addresses);
				}
				if (isConnected()) {
					Logger.i("login", "DataChannel.open, connect succ to %s", socket.get()
							.getRemoteAddress());
				} else {
					Logger.w("login", "DataChannel.open, connect fail");
					result = false;
				}
			}
			} finally {
				// Reset in finally so an exception cannot leave open returning true forever.
				connecting.set(false);
			}
		} else {
			result = false;
		}
		return result;
	}

	/**
	 * Blocks until a socket is installed or every worker has given up, and returns at once on an
	 * empty list.
	 */
	private void connectAll(List<String> addresses) {
		if (ListUtils.isEmpty(addresses)) {
			return;
		}
		int maxThreads = 1;
		if (SdkConfig.getInstance().isActive()) {
			maxThreads = Math.min(addresses.size(), 3);
		}
		List<List<String>> splitted = new ArrayList<List<String>>();
		if (maxThreads == 1) {
			splitted.add(addresses);
		} else {
			// The list is cut into equal slices of size / maxThreads: six addresses and three
			// threads give [0,2), [2,4) and [4,6).
			int chunk = addresses.size() / maxThreads;
			for (int i = 0; i < maxThreads; i++) {
				int to = (i + 1) * chunk;
				if (to > addresses.size()) {
					to = addresses.size();
				}
				splitted.add(addresses.subList(i * chunk, to));
			}
		}
		ConnectSync sync = new ConnectSync(maxThreads);
		// The pool has one thread per worker so every worker can reach the ready latch. With fewer
		// threads, ready would wait forever.
		final ExecutorService executor = Executors.newFixedThreadPool(maxThreads);
		Logger.i("login", "connect task begin, thread pool size is %d", maxThreads);
		try {
			for (List<String> addrs : splitted) {
				executor.execute(new ConnectWorker(sync, addrs));
			}
			Logger.i("login", "connect task, wait for signal of worker ready");
			try {
				sync.ready.await();
			} catch (InterruptedException e) {
				e.printStackTrace();
			}
			Logger.i("login", "connect task, start connect");
			sync.start.countDown();
			Logger.i("login", "connect task, wait done signal");
			try {
				sync.done.await();
			} catch (InterruptedException ignored) {
			}
			// Stops workers still running before their next connect or exchange; shutdown lets
			// them end without this method waiting for them.
			sync.running.set(false);
			Logger.i("login", "connect task, connect task is done");
		} catch (Exception e) {
			Logger.e("login", "DataChannel.open fail, %s", executor);
		} finally {
			executor.shutdown();
		}
	}

	/**
	 * Establish data channel with peer
	 */
	public final boolean prepare(SocketBase socket, FailureReporter reporter) {
		// Writes the exchange key built from the RSA public key and reads one proto back. It then
		// decrypts the server's key with the private key and sets the resulting cipher on the
		// socket. Each failure is reported with an error code name and returns false.
		InetSocketAddress remote = socket.getRemoteAddress();
		final String addr = remote.getAddress().getHostAddress();
		ExchangeResult result = null;
		Logger.d("login", "prepare, start prepare data channel with server %s", remote);

		Logger.v("login", "exchange key with server %s", remote);
		final ProtoRsa rsa = fetchRsaKeyPair();
		// Both arrays come from BigInteger.toByteArray, which is big-endian two's complement, so a
		// leading zero byte can appear.
		byte[] bytes = rsa == null ? null : buildExchangeKey(rsa.getPublicKey().getPublicExponent().toByteArray(), rsa
				.getPublicKey().getModulus().toByteArray());
		Logger.d("login", "prepare, write exchange key proto to server %s", remote);
		if (!socket.write(bytes)) {
			Logger.w("login", "prepare, write proto to server %s fail", remote);
			if (reporter != null) {
				reporter.reportFailure(addr, remote.getPort(), ErrorCode.EPIPE.name());
			}
			return false;
		}
		try {
			Logger.d("login", "prepare, before read ack");
			bytes = socket.readProto();
			if (bytes != null) {
				Logger.d("login", "prepare, after read ack");
			} else {
				Logger.w("login", "prepare failed, no ExchangeKeyAck responsed from server %s", remote);
				if (reporter != null) {
					reporter.reportFailure(addr, remote.getPort(), ErrorCode.NOPROTO.name());
				}
				return false;
			}
			// The acknowledgement is parsed only when a key pair exists; otherwise result stays
			// null and NOPROTO is reported below.
			if (rsaKeyPair != null) {
				result = parseKeyAck(bytes);
				if (result != null && result.encryptedKey != null) {
					final byte[] key = rsaKeyPair.decrypt(result.encryptedKey);
					if (key != null) {
						result.cipher = new Codec(key);
					} else {
						Logger.w("login", "prepare, decrypt fail");
						result.error = ErrorCode.RSADECRYPTFAIL;
					}
				} else { // no encrypted key
					Logger.w("login", "exchange key failed");
					if (result != null) {
						result.error = ErrorCode.PARSEKEYFAIL;
					}
				}
			}
			if (result != null && result.cipher != null) {
				Logger.d("login", "prepare, after read ack, got cipher");
			} else {
				Logger.w("login", "prepare failed, no cipher found from server %s", remote);
				if (reporter != null) {
					reporter.reportFailure(addr, remote.getPort(), (result == null ? ErrorCode.NOPROTO : result.error)
							.name());
				}
				return false;
			}
			socket.setTransformer(result.cipher);
			SocketBase current = this.socket.get();
			// Only a prepare on the installed socket, or on an empty channel, updates timeout and
			// version, so a losing worker does not overwrite the winner's values.
			if (current == null || current == socket) {
				this.timeout = result.timeout;
				this.keyVersion = result.version;
			}
			Logger.i("login", "SUCC exchange key with server %s", remote);
			return true;
		} catch (Exception e) {
			Logger.w("login", "prepare with server %s fail, %s", remote, e);
			// If anything throws while the channel holds no other socket, timeout and key version
			// go back to their defaults.
			SocketBase current = this.socket.get();
			if (current == null || current == socket) {
				this.timeout = TIMEOUT_SECONDS;
				this.keyVersion = 0;
			}
			if (reporter != null) {
				reporter.reportFailure(addr, remote.getPort(), e.toString());
			}
		}
		return false;
	}

	/**
	 * Asks ProtoRsa for an instance up to five times and keeps the first one that reports ready.
	 * Exceptions are logged and retried, and after five misses the method returns null.
	 */
	private ProtoRsa fetchRsaKeyPair() {
		final int retries = 5;
		for (int i = 0; i < retries; i++) {
			try {
				rsaKeyPair = ProtoRsa.getInstance();
			} catch (Exception e) {
				Logger.v(this, e);
			}
			if (rsaKeyPair != null && rsaKeyPair.isReady()) {
				break;
			}
			rsaKeyPair = null;
		}
		return rsaKeyPair;
	}

	/**
	 * Message the dispatcher's watchdog sends when the channel is quiet; returning null makes the
	 * watchdog treat the channel as broken.
	 */
	public abstract byte[] buildHeartbeat();

	/**
	 * Returning null, or a result without encryptedKey, makes prepare fail.
	 */
	protected abstract ExchangeResult parseKeyAck(byte[] data);

	protected abstract byte[] buildExchangeKey(byte[] e, byte[] n);

	/**
	 * timeout (seconds) and version come from the server, and parseKeyAck sets encryptedKey.
	 * prepare fills in cipher or error, and error stays UNKNOWN when no more specific code
	 * applies.
	 */
	public static final class ExchangeResult {
		public final long timeout;
		public final int version;
		public Codec cipher;
		public byte[] encryptedKey;
		public ErrorCode error = ErrorCode.UNKNOWN;

		public ExchangeResult(long timeout, int version) {
			this.timeout = timeout;
			this.version = version;
		}
	}
}
