/*
 * Fans each protocol message out to every registered listener and gives each listener its own
 * executor. Listeners are wrapped in holders whose equality follows the listener, which lets the
 * copy-on-write holder set reject a second registration of the same listener. dispatch walks the
 * current holders and queues the message on each holder's executor. closeAll detaches the holders
 * and shuts their executors down, after which late submissions are rejected and only logged.
 */
package com.duowan.mobile.protocol;

import com.duowan.mobile.utils.ExecutorHelper;
import com.duowan.mobile.utils.Logger;

import java.util.HashSet;
import java.util.concurrent.CopyOnWriteArraySet;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.RejectedExecutionException;

/**
 * 消息分发器
 *
 */
public final class ProtoDispatcher {

    // 以监听器判断是否重复注册
    private CopyOnWriteArraySet<ListenerHolder> holders = new CopyOnWriteArraySet<ListenerHolder>();

    /**
     * 监听器持有器
     * 
     */
    private static final class ListenerHolder {
        private final ExecutorService executor;
        private final ProtoListener listener;

        /**
         * The executor is created here, so even a holder that is rejected as a duplicate owns one
         * that has to be shut down.
         */
        public ListenerHolder(ProtoListener newListener) {
            listener = newListener;
            executor = ExecutorHelper.newTrackedExecutor();
        }

        public final void shutdown() {
            executor.shutdownNow();
        }

        @Override
        public final boolean equals(Object o) {
            boolean ret = false;
            if (this == o) {
                ret = true;
            } else if ((o != null) && (o instanceof ListenerHolder)) {
                ListenerHolder other = (ListenerHolder) o;
                // Holders are equal when their listeners are equal; a holder without a listener
                // falls back to identity, and hashCode follows the same rule.
                ret = (listener == null ? super.equals(other) : listener.equals(other.listener));
            }

            return ret;
        }

        @Override
        public final int hashCode() {
            return (listener == null ? super.hashCode() : listener.hashCode());
        }

        /**
         * 分发消息
         * 
         * @param proto
         */
        public final void dispatch(final IProto proto) {
            // Delivery is asynchronous: onProto runs on this holder's executor, and after shutdown
            // the rejection is logged and the message is dropped for this listener.
            if (listener != null) {
                try {
                    executor.execute(new Runnable() {
                        @Override
                        public final void run() {
                            listener.onProto(proto);
                        }
                    });
                } catch (RejectedExecutionException e) {
                    Logger.info(this, "Dispatcher is closed which is %s", listener);
                }
            }
        }
    }

    /**
     * 注册消息监听
     * 
     * @param listener
     *            消息监听器
     */
    public final void addListener(ProtoListener listener) {
        if (listener != null) {
            ListenerHolder holder = new ListenerHolder(listener);
            // add returns false when a holder for an equal listener is already present, and the
            // new holder's unused executor is then shut down.
            if (!holders.add(holder)) {
                holder.shutdown();
            }
        }
    }

    /**
     * 关闭所有已注册的监听器
     */
    public final void closeAll() {
        // Copy first, then remove the copied holders, so dispatches after this point do not see
        // them while the old executors are shut down.
        HashSet<ListenerHolder> oldHolders = new HashSet<ListenerHolder>(holders);
        holders.removeAll(oldHolders);
        for (ListenerHolder holder : oldHolders) {
            holder.shutdown();
        }
    }

    /**
     * 分发消息
     * 
     * @param proto
     */
    public final void dispatch(IProto proto) {
        // The copy-on-write iterator works on a snapshot, so listeners added or closed during this
        // loop don't change this pass.
        for (ListenerHolder holder : holders) {
            holder.dispatch(proto);
        }
    }
}
