package org.a.b.b.b;

import android.content.Context;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

import org.eclipse.leshan.core.model.ObjectLoader;
import org.eclipse.leshan.core.model.ObjectModel;

/**
 * Stand-in for the renamed Leshan ObjectLoader: the core objects come from the library; the app's own
 * object models are read from its assets (the library reads them from the class path).
 */
public class c {

    /** loadDefault */
    public static List<d> a(Context context) {
        return models(ObjectLoader.loadDefault());
    }

    /** loadDdfResources, from the app's assets: path "/models", file "3303.xml" is asset models/3303.xml */
    public static List<d> a(Context context, String path, String[] files) {
        List<d> models = new ArrayList<>();
        for (String file : files) {
            String name = (path + "/" + file).replaceFirst("^/+", "");
            try (InputStream in = context.getAssets().open(name)) {
                models.addAll(models(ObjectLoader.loadDdfFile(in, name)));
            } catch (IOException e) {
                throw new IllegalStateException("Unable to load model " + name, e);
            }
        }
        return models;
    }

    private static List<d> models(List<ObjectModel> loaded) {
        List<d> models = new ArrayList<>();
        for (ObjectModel model : loaded) {
            models.add(new d(model));
        }
        return models;
    }
}
