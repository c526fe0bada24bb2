package unnamed;

import android.os.Looper;

import com.google.firebase.versioninfo.VersionInfo;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Collections;
import java.util.Iterator;
import java.util.concurrent.atomic.AtomicBoolean;

import kotlin.KotlinVersion;
import kotlin.coroutines.EmptyCoroutineContext;
import kotlinx.coroutines.CoroutineExceptionHandler;
import kotlinx.coroutines.MainCoroutineDispatcher;
import kotlinx.coroutines.internal.MainDispatcherFactory;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Issue 15: the coroutine service loader copy yields Android's main dispatcher and exception pre-handler; VersionInfo the Kotlin version. */
@RunWith(RobolectricTestRunner.class)
public class CoroutineServiceLoaderTest {

    @Test
    public void dispatcherFactoryRunsOnTheMainLooper() {
        Iterator<?> factories = CoroutineServiceLoader.loadDispatcherFactories();
        MainDispatcherFactory factory = (MainDispatcherFactory) factories.next();
        assertFalse(factories.hasNext());
        MainCoroutineDispatcher main = factory.createDispatcher(Collections.emptyList());
        AtomicBoolean ran = new AtomicBoolean();
        main.dispatch(EmptyCoroutineContext.INSTANCE, () -> ran.set(Looper.myLooper() == Looper.getMainLooper()));
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(ran.get());
    }

    @Test
    public void exceptionPreHandlerAndKotlinVersion() {
        Object handler = CoroutineServiceLoader.loadExceptionPreHandlers().next();
        assertEquals(CoroutineExceptionHandler.Key, ((CoroutineExceptionHandler) handler).getKey());
        assertEquals(KotlinVersion.CURRENT.toString(), VersionInfo.getVersion());
    }
}
