package testsupport;

import android.content.res.AssetManager;

import java.io.ByteArrayInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArraySet;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadows.ShadowArscAssetManager14;
import org.robolectric.util.reflector.Direct;
import org.robolectric.util.reflector.ForType;
import org.robolectric.util.reflector.Reflector;

/**
 * The app's assets as Robolectric serves them, except the names in {@link #hidden}: opening one
 * fails as it would in a build without that file; and the names in {@link #replaced}, which open
 * with the given text, as in a build with that file written so.
 */
@Implements(value = AssetManager.class, minSdk = 34)
public class InitAssets extends ShadowArscAssetManager14 {

    public static final Set<String> hidden = new CopyOnWriteArraySet<>();
    public static final Map<String, String> replaced = new ConcurrentHashMap<>();

    @RealObject
    private AssetManager realAssets;

    @Implementation
    protected InputStream open(String fileName, int accessMode) throws IOException {
        String text = replaced.get(fileName);
        if (text != null) {
            return new ByteArrayInputStream(text.getBytes(StandardCharsets.UTF_8));
        }
        return Reflector.reflector(Opener.class, realAssets).open(fileName, accessMode);
    }

    @ForType(AssetManager.class)
    interface Opener {
        @Direct
        InputStream open(String fileName, int accessMode) throws IOException;
    }

    @Implementation
    protected static long nativeOpenAsset(long ptr, String fileName, int accessMode) throws FileNotFoundException {
        if (hidden.contains(fileName)) {
            throw new FileNotFoundException(fileName);
        }
        return ShadowArscAssetManager14.nativeOpenAsset(ptr, fileName, accessMode);
    }
}
