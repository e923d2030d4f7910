package com.elrero.disagro;

import android.app.Application;
import android.os.Environment;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;

import java.io.File;

/**
 * Start duties, done once before any screen: Universal Image Loader is initialised, and the cache
 * folders that every saveImage writes to are created under "<external storage>/.<app_name>/".
 */
public class DisagroApplication extends Application {

    @Override
    public void onCreate() {
        super.onCreate();
        ImageLoader.getInstance().init(ImageLoaderConfiguration.createDefault(this));

        File root = new File(Environment.getExternalStorageDirectory(), "." + getString(R.string.app_name));
        for (String folder : new String[]{"cultivos", "etapas", "productos", "problemas", "semillas", "agritec"}) {
            new File(root, folder).mkdirs();
        }
    }
}
