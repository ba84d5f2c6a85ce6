package testsupport;

import android.content.res.AssetManager;

import java.io.FileNotFoundException;
import java.util.Set;
import java.util.concurrent.CopyOnWriteArraySet;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowArscAssetManager14;

/**
 * The app's assets as Robolectric serves them, except the names in {@link #hidden}: opening one
 * fails as it would in a build without that file.
 */
@Implements(value = AssetManager.class, minSdk = 34)
public class InitAssets extends ShadowArscAssetManager14 {

    public static final Set<String> hidden = new CopyOnWriteArraySet<>();

    @Implementation
    protected static long nativeOpenAsset(long ptr, String fileName, int accessMode) throws FileNotFoundException {
        if (hidden.contains(fileName)) {
            throw new FileNotFoundException(fileName);
        }
        return ShadowArscAssetManager14.nativeOpenAsset(ptr, fileName, accessMode);
    }
}
