/*
 * Supplies fixed service lists without a classpath scan: each method builds one known
 * implementation, puts it in a one-element list and returns that list's iterator.
 */
package unnamed;

import java.util.Arrays;
import java.util.Iterator;
import java.util.ServiceConfigurationError;

import kotlinx.coroutines.CoroutineExceptionHandler;
import kotlinx.coroutines.android.AndroidDispatcherFactory;
import kotlinx.coroutines.android.AndroidExceptionPreHandler;
import kotlinx.coroutines.internal.MainDispatcherFactory;

public final class CoroutineServiceLoader {

    public static Iterator loadExceptionPreHandlers() {
        try {
            CoroutineExceptionHandler[] arr = new CoroutineExceptionHandler[]{new AndroidExceptionPreHandler()};
            return Arrays.asList(arr).iterator();
        } catch (Throwable ex) {
            // Any Throwable from construction, errors included, is rethrown as
            // ServiceConfigurationError with the original as its cause, the error type
            // java.util.ServiceLoader uses for provider failures.
            throw new ServiceConfigurationError(ex.getMessage(), ex);
        }
    }

    public static Iterator loadDispatcherFactories() {
        try {
            // The returned iterator yields exactly one factory.
            MainDispatcherFactory[] arr = new MainDispatcherFactory[]{new AndroidDispatcherFactory()};
            return Arrays.asList(arr).iterator();
        } catch (Throwable ex) {
            throw new ServiceConfigurationError(ex.getMessage(), ex);
        }
    }

}
