/*
 * Checks under Robolectric that CoroutineServiceLoader yields exactly one main dispatcher factory
 * and that its dispatcher runs tasks on the Android main looper.
 */
package unnamed;

import android.os.Looper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Collections;
import java.util.Iterator;
import java.util.concurrent.atomic.AtomicBoolean;

import kotlin.coroutines.EmptyCoroutineContext;
import kotlinx.coroutines.MainCoroutineDispatcher;
import kotlinx.coroutines.internal.MainDispatcherFactory;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The coroutine service loader copy yields Android's main dispatcher. */
@RunWith(RobolectricTestRunner.class)
public class CoroutineServiceLoaderTest {

    @Test
    public void dispatcherFactoryRunsOnTheMainLooper() {
        Iterator<?> factories = CoroutineServiceLoader.loadDispatcherFactories();
        MainDispatcherFactory factory = (MainDispatcherFactory) factories.next();
        // A second factory would fail the test.
        assertFalse(factories.hasNext());
        MainCoroutineDispatcher main = factory.createDispatcher(Collections.emptyList());
        AtomicBoolean ran = new AtomicBoolean();
        // The task records whether it ran on the main looper's thread.
        main.dispatch(EmptyCoroutineContext.INSTANCE, () -> ran.set(Looper.myLooper() == Looper.getMainLooper()));
        // Robolectric holds queued main-looper tasks until idle runs them, so ran is set before
        // the assertion.
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(ran.get());
    }
}
