/*
 * Loads a dex file named by the launching intent's "dexname" extra from the app's private outdex
 * directory, instantiates a fixed class from it as a DynamicManager.DynamicPage, and shows the
 * view it builds. The page is kept in a field so onDestroy can stop and then destroy it, and any
 * loading failure finishes the activity.
 */
package com.quabevia.mobile.activity;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;

import com.quabevia.mobile.app.DynamicManager;

import dalvik.system.DexClassLoader;

import java.io.File;
import java.io.IOException;

public class DynamicActivity extends Activity {

    private DynamicManager.DynamicPage dynamicModule;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        loadDynamicModule();
    }

    private void loadDynamicModule() {
        String dexname = getIntent().getStringExtra("dexname");
        try {
            File optimizedDexOutputPath = new File(getDir("outdex", 0),dexname);
            // Canonical paths resolve "..", so a name like "../x" that escapes outdex finishes the
            // activity without loading anything.
            if (!isInsideDir(getDir("outdex", 0), optimizedDexOutputPath)) {
                finish();
                return;
            }
            DexClassLoader dexClassLoader = new DexClassLoader(optimizedDexOutputPath.getAbsolutePath(),
            		getDir("outdex", 0).getAbsolutePath(), null, getClassLoader());
            Class<?> libProviderClazz =
            dexClassLoader.loadClass("com.quabevia.mobile.dynamic.DynamicImpl");
            // A class that lacks a public no-argument constructor or does not implement
            // DynamicPage throws here and is handled by the catch below.
            dynamicModule = (DynamicManager.DynamicPage)libProviderClazz.newInstance();
            View view = dynamicModule.createView(this);
            setContentView(view);
        } catch (ClassNotFoundException e) {
            e.printStackTrace();
            finish();
        } catch(Exception e){
            e.printStackTrace();
            finish();
        }
    }
    private static boolean isInsideDir(File dir, File file) throws IOException {
        // The trailing separator keeps a sibling directory whose name merely begins with the same
        // characters from passing the prefix test.
        String base = dir.getCanonicalPath() + File.separator;
        return file.getCanonicalPath().startsWith(base);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The field stays null when loading failed, so there is nothing to stop.
        if(dynamicModule!=null){
            dynamicModule.stop();
            dynamicModule.destroy();
        }
    }
}
