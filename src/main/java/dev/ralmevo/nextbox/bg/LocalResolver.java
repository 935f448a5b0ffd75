/*
 * Answers DNS requests from an ExchangeContext by handing them to Android's DnsResolver on the
 * default network that DefaultNetworkMonitor tracks. exchange sends a raw wire-format message and
 * returns the raw answer; lookup resolves a name to addresses. Both block the calling thread on a
 * latch until the resolver answers, fails, or the context cancels. An AtomicBoolean makes sure
 * only the first of those three acts. Results go back through ctx, except resolver failures
 * without an errno cause, which are rethrown to the caller.
 */
package dev.ralmevo.nextbox.bg;

import android.net.DnsResolver;
import android.net.Network;
import android.os.CancellationSignal;
import android.system.ErrnoException;

import dev.ralmevo.nextbox.libbox.ExchangeContext;
import dev.ralmevo.nextbox.libbox.LocalDNSTransport;

import java.net.InetAddress;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.Executor;
import java.util.concurrent.atomic.AtomicBoolean;

import kotlin.jvm.internal.Ref;
import kotlinx.coroutines.Dispatchers;
import kotlinx.coroutines.ExecutorsKt;

public final class LocalResolver implements LocalDNSTransport {
    public static final int $stable = 0;
    public static final LocalResolver INSTANCE = new LocalResolver();

    private LocalResolver() {
    }

    @Override
    public boolean raw() {
        return true;
    }

    // Entry points for the cancel action registered on the exchange context.
    public static void onLookupCancel(CancellationSignal signal, AtomicBoolean cancelled, CountDownLatch done) {
        cancelLookup(signal, cancelled, done);
    }

    public static void onExchangeCancel(CancellationSignal signal, AtomicBoolean cancelled, CountDownLatch done) {
        cancelExchange(signal, cancelled, done);
    }

    /**
     * Cancels the pending query, then frees the waiting thread only if no answer or error has
     * already won the flag. The cancel path reports nothing to the context.
     */
    private static final void cancelLookup(CancellationSignal signal, AtomicBoolean cancelled, CountDownLatch done) {
        signal.cancel();
        if (cancelled.compareAndSet(false, true)) {
            done.countDown();
        }
    }

    /**
     * Same steps as cancelLookup, registered for exchange.
     */
    private static final void cancelExchange(CancellationSignal signal, AtomicBoolean cancelled, CountDownLatch done) {
        signal.cancel();
        if (cancelled.compareAndSet(false, true)) {
            done.countDown();
        }
    }

    @Override
    public void exchange(ExchangeContext ctx, byte[] message) {
        try {
            // The network is read once, so a default-network change during the query does not
            // redirect it.
            Network network = DefaultNetworkMonitor.INSTANCE.getDefaultNetwork();
            if (network != null) {
                CountDownLatch done = new CountDownLatch(1);
                // Set by whichever of answer, error or cancel comes first; the others then do
                // nothing. So done is counted down exactly once and ctx gets at most one result.
                AtomicBoolean cancelled = new AtomicBoolean(false);
                // Holds a failure raised on the executor so it can be rethrown on the calling
                // thread after the wait.
                Ref.ObjectRef<Throwable> errorRef = new Ref.ObjectRef<>();
                CancellationSignal signal = new CancellationSignal();
                // Registered before the query starts, so a cancel that comes in early still
                // cancels the signal the query will use and frees the latch.
                ctx.onCancel(() -> onExchangeCancel(signal, cancelled, done));
                // The dispatcher's own executor where it has one, else the dispatcher wrapped.
                Executor executor = ExecutorsKt.asExecutor(Dispatchers.getIO());
                // The message is sent unchanged with flags 1. The callback runs on the executor,
                // not on the waiting thread.
                DnsResolver.getInstance().rawQuery(network, message, 1, executor, signal, new DnsResolver.Callback<byte[]>() {
                    @Override
                    public void onAnswer(byte[] answer, int rcode) {
                        if (cancelled.compareAndSet(false, true)) {
                            // rcode 0 passes the answer bytes through; any other rcode is reported
                            // as a numeric error code.
                            if (rcode == 0) {
                                ctx.rawSuccess(answer);
                            } else {
                                ctx.errorCode(rcode);
                            }
                            done.countDown();
                        }
                    }

                    @Override
                    public void onError(DnsResolver.DnsException error) {
                        if (cancelled.compareAndSet(false, true)) {
                            Throwable cause = error.getCause();
                            // An ErrnoException cause is reported as its errno through ctx. Any
                            // other failure is kept for rethrow.
                            if (cause instanceof ErrnoException) {
                                ctx.errnoCode(((ErrnoException) cause).errno);
                            } else {
                                errorRef.element = error;
                            }
                            done.countDown();
                        }
                    }
                });
                // There is no timeout: the wait ends only on answer, error or cancel.
                done.await();
                Throwable throwable = errorRef.element;
                // After a cancel errorRef is empty, so the call returns normally with no result
                // set.
                if (throwable != null) {
                    throw throwable;
                }
                return;
            }
            // Without a tracked default network no query is made and this message is thrown.
            throw new IllegalStateException("missing default interface");
        } catch (Throwable t) {
            throw sneakyThrow(t);
        }
    }

    @Override
    public void lookup(ExchangeContext ctx, String network, String domain) {
        try {
            Network defaultNetwork = DefaultNetworkMonitor.INSTANCE.getDefaultNetwork();
            if (defaultNetwork != null) {
                CountDownLatch done = new CountDownLatch(1);
                AtomicBoolean cancelled = new AtomicBoolean(false);
                Ref.ObjectRef<Throwable> errorRef = new Ref.ObjectRef<>();
                CancellationSignal signal = new CancellationSignal();
                ctx.onCancel(() -> onLookupCancel(signal, cancelled, done));
                DnsResolver.Callback<List<? extends InetAddress>> callback = new DnsResolver.Callback<List<? extends InetAddress>>() {
                    @Override
                    public void onAnswer(List<? extends InetAddress> list, int rcode) {
                        if (cancelled.compareAndSet(false, true)) {
                            if (rcode == 0) {
                                ArrayList<String> new_list = new ArrayList<>();
                                for (InetAddress item : list) {
                                    String hostAddress = item.getHostAddress();
                                    if (hostAddress != null) {
                                        new_list.add(hostAddress);
                                    }
                                }
                                // Null host addresses are skipped and the rest are joined one per
                                // line. An empty answer with rcode 0 is still reported as a
                                // success.
                                ctx.success(String.join("\n", new_list));
                            } else {
                                ctx.errorCode(rcode);
                            }
                            done.countDown();
                        }
                    }

                    @Override
                    public void onError(DnsResolver.DnsException error) {
                        if (cancelled.compareAndSet(false, true)) {
                            Throwable cause = error.getCause();
                            if (cause instanceof ErrnoException) {
                                ctx.errnoCode(((ErrnoException) cause).errno);
                            } else {
                                errorRef.element = error;
                            }
                            done.countDown();
                        }
                    }
                };
                // The dispatcher's own executor where it has one, else the dispatcher wrapped.
                Executor executor = ExecutorsKt.asExecutor(Dispatchers.getIO());
                // Record type 1 is A, 28 is AAAA.
                if (network.endsWith("4")) {
                    // A value ending in 4, such as udp4, asks only for A records; one ending in 6
                    // asks only for AAAA. Both pass flags 1.
                    DnsResolver.getInstance().query(defaultNetwork, domain, 1, 1, executor, signal, callback);
                } else if (network.endsWith("6")) {
                    DnsResolver.getInstance().query(defaultNetwork, domain, 28, 1, executor, signal, callback);
                } else {
                    // Any other value uses the overload without a type. There, 1 is the flags
                    // argument, and DnsResolver returns addresses of both families.
                    DnsResolver.getInstance().query(defaultNetwork, domain, 1, executor, signal, callback);
                }
                done.await();
                Throwable throwable = errorRef.element;
                if (throwable != null) {
                    throw throwable;
                }
                return;
            }
            throw new IllegalStateException("missing default interface");
        } catch (Throwable t) {
            // InterruptedException from await and stored resolver errors reach the caller
            // unchecked.
            throw sneakyThrow(t);
        }
    }

    // Rethrows any throwable without declaring it.
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        throw (T) thrown;
    }
}
