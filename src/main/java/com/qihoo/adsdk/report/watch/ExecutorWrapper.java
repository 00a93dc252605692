/*
 * Wraps executors in java.lang.reflect.Proxy instances that swap the submitted Runnable or
 * Callable for a wrapper bound to a WatcherMonitor, then pass the call on to the real executor.
 * Each proxy implements only the one interface it was made for. Every call goes through
 * invokeUnwrapped, including calls it does not rewrite, so the target's own unchecked exceptions
 * reach the caller unchanged.
 */
package com.qihoo.adsdk.report.watch;

import java.lang.reflect.InvocationHandler;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
import java.util.concurrent.Callable;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.ScheduledExecutorService;

import unnamed.TracedCallable;
import unnamed.TracedRunnable;
import unnamed.ReportingRunnable;

public class ExecutorWrapper {


    /**
     * Only submit and execute are rewritten; invokeAll, invokeAny, shutdown and the other methods
     * reach the target with their arguments untouched.
     */
    public static ExecutorService wrap(ExecutorService target, WatcherMonitor monitor) {
        return (ExecutorService) Proxy.newProxyInstance(
                ExecutorWrapper.class.getClassLoader(),
                new Class<?>[]{ExecutorService.class},
                new ExecutorInvocationHandler(target, monitor)
        );
    }


    /**
     * Calls whose name starts with "schedule" have their task wrapped; submit and execute on this
     * proxy are forwarded without wrapping.
     */
    public static ScheduledExecutorService wrapScheduled(ScheduledExecutorService target, WatcherMonitor monitor) {
        return (ScheduledExecutorService) Proxy.newProxyInstance(
                ExecutorWrapper.class.getClassLoader(),
                new Class<?>[]{ScheduledExecutorService.class},
                new ScheduledInvocationHandler(target, monitor)
        );
    }


    // A checked InvocationTargetException is not declared by the executor interfaces, so an
    // unchecked cause such as a RejectedExecutionException from the target is rethrown as it is.
    private static Object invokeUnwrapped(Object target, Method method, Object[] args) throws IllegalAccessException, InvocationTargetException {
        try {
            return method.invoke(target, args);
        } catch (InvocationTargetException e) {
            Throwable cause = e.getCause();
            if (cause instanceof RuntimeException) {
                throw (RuntimeException) cause;
            }
            if (cause instanceof Error) {
                throw (Error) cause;
            }
            // A checked cause leaves as the InvocationTargetException itself. No executor method
            // declares that exception, so the proxy hands it to the caller wrapped in
            // UndeclaredThrowableException.
            throw e;
        }
    }

    static final class ScheduledInvocationHandler implements InvocationHandler {

        private final ScheduledExecutorService target;
        private final WatcherMonitor monitor;

        private ScheduledInvocationHandler(ScheduledExecutorService target, WatcherMonitor monitor) {
            this.target = target;
            this.monitor = monitor;
        }

        @Override
        public final Object invoke(Object proxy, Method method, Object[] args) throws IllegalAccessException, InvocationTargetException {
            if (method.getName().startsWith("schedule")) {

                if (args[0] instanceof Runnable) {

                    final Runnable r;
                    // Only scheduleAtFixedRate contains "Rate". Its task is registered with the
                    // monitor and wrapped in TracedRunnable. Runnables passed to schedule and
                    // scheduleWithFixedDelay get a ReportingRunnable and are not registered.
                    if (method.getName().contains("Rate")) {
                        monitor.register(args[0]);
                        r = new TracedRunnable((Runnable) args[0], monitor);
                    } else {
                        r = new ReportingRunnable((Runnable) args[0], monitor);
                    }
                    // The argument array is rewritten in place, so the target receives the wrapper
                    // instead of the caller's task.
                    args[0] = r;

                } else if (args[0] instanceof Callable) {

                    final Callable c;
                    c = new TracedCallable((Callable) args[0], monitor);
                    args[0] = c;

                }
                else {
                    // A null first argument is neither Runnable nor Callable, so it ends here with
                    // UnsupportedOperationException instead of reaching the target.
                    throw new UnsupportedOperationException();
                }
            }
            return invokeUnwrapped(this.target, method, args);
        }
    }


    static final class ExecutorInvocationHandler implements InvocationHandler {

        private final ExecutorService target;
        private final WatcherMonitor monitor;

        private ExecutorInvocationHandler(ExecutorService target, WatcherMonitor monitor) {
            this.target = target;
            this.monitor = monitor;
        }

        @Override
        public final Object invoke(Object proxy, Method method, Object[] args) throws IllegalAccessException, InvocationTargetException {
            // Both submit(Runnable) and submit(Runnable, result) match by name; only the first
            // argument is replaced, so a result value passes through unchanged.
            if (method.getName().equals("submit") || method.getName().equals("execute")) {

                if (args.length > 0) {

                    if (args[0] instanceof Runnable) {

                        final Runnable r;
                        r = new ReportingRunnable((Runnable) args[0], monitor);
                        args[0] = r;

                    } else if (args[0] instanceof Callable) {

                        final Callable c;
                        c = new TracedCallable((Callable) args[0], monitor);
                        args[0] = c;

                    } else {
                        throw new UnsupportedOperationException();
                    }

                }
            }
            return invokeUnwrapped(this.target, method, args);
        }
    }

}
