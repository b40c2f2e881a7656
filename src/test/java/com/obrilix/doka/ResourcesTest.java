/*
 * Checks that the app's packaged resources agree with its code. Every static int in the listed id
 * classes must resolve to a resource of the paired type, with an entry name equal to the field
 * name. Both Lottie raw files must parse, and every generated view binding must inflate under the
 * app theme. The id check reflects over fields, and the Lottie check reads two fixed raw ids. The
 * binding check finds its classes by listing a class-path directory, so none of them has to be
 * named here.
 */
package com.obrilix.doka;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;

import android.app.Application;
import android.content.res.Resources;
import android.view.ContextThemeWrapper;
import android.view.LayoutInflater;
import android.view.ViewGroup;
import androidx.viewbinding.ViewBinding;
import app.res.RawIds;
import app.res.StyleIds;
import com.airbnb.lottie.LottieCompositionFactory;
import java.io.File;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.lang.reflect.Modifier;
import java.util.ArrayList;
import java.util.List;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

/**
 * The packaged resources match the ids the code hard-codes, and every binding finds its views.
 * Resources only, so a plain Application stands in for BaseApplication's start-up.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class ResourcesTest {

    /**
     * Pairs each id holder with the resource type its ints must resolve to. The nested class is
     * loaded through Class.forName, so it is written with its binary dollar name.
     */
    private static final String[][] ID_CLASSES = {
        {"app.res.ColorResources", "color"}, {"app.res.DimenResources", "dimen"},
        {"app.res.DrawableResources", "drawable"}, {"app.res.LayoutIds", "layout"},
        {"app.res.RawIds", "raw"}, {"app.res.StyleIds", "style"}, {"app.res.ViewIds", "id"},
        {"com.obrilix.doka.camerabase.R$drawable", "drawable"},
    };

    @Test
    public void hardCodedIdsNameTheirResources() throws Exception {
        Resources res = RuntimeEnvironment.getApplication().getResources();
        int checked = 0;
        for (String[] c : ID_CLASSES) {
            for (Field f : Class.forName(c[0]).getDeclaredFields()) {
                // Anything that is not a static int is skipped and not counted, so the total below
                // counts ids only.
                if (!Modifier.isStatic(f.getModifiers()) || f.getType() != int.class) continue;
                // getInt(null) reads the static value. An id the package does not know makes
                // getResourceTypeName throw rather than fail the assertion.
                int id = f.getInt(null);
                String where = c[0] + "." + f.getName();
                assertEquals(where, c[1], res.getResourceTypeName(id));
                // Style fields spell the dots of the XML name as underscores (Theme_Doka).
                assertEquals(where, f.getName(), res.getResourceEntryName(id).replace('.', '_'));
                checked++;
            }
        }
        // 519 pinned ids, plus the three ratio icons camerabase/R.java repeats
        assertEquals(522, checked);
    }

    @Test
    public void lottieRawResourcesParse() {
        Application app = RuntimeEnvironment.getApplication();
        for (int raw : new int[] {RawIds.lottie_mapping, RawIds.lottie_scanning}) {
            assertNotNull(LottieCompositionFactory.fromRawResSync(app, raw).getValue());
        }
    }

    /** Every binding class on the class path inflates its layout without a missing view. */
    @Test
    public void everyBindingInflates() throws Exception {
        LayoutInflater inflater = LayoutInflater.from(
            new ContextThemeWrapper(RuntimeEnvironment.getApplication(), StyleIds.Theme_Doka));
        List<String> failures = new ArrayList<>();
        List<Class<?>> bindings = bindingClasses();
        // Guards against a vacuous pass when the directory listing finds no binding classes.
        assertFalse("no binding classes found", bindings.isEmpty());
        for (Class<?> cls : bindings) {
            Method inflate = cls.getMethod("inflate", LayoutInflater.class, ViewGroup.class, boolean.class);
            try {
                // Calls the static inflate with a null parent and attachToParent false, so each
                // layout is built on its own. A layout whose binding cannot find a view throws
                // inside the reflective call.
                ViewBinding binding = (ViewBinding) inflate.invoke(null, inflater, null, false);
                assertNotNull(cls.getSimpleName(), binding.getRoot());
            } catch (java.lang.reflect.InvocationTargetException e) {
                // Failures are collected instead of thrown, so one run reports every broken
                // binding, not just the first.
                failures.add(cls.getSimpleName() + ": " + e.getCause());
            }
        }
        // The joined list is the assertion message, so a failure prints every broken binding with
        // its cause.
        assertEquals(String.join("\n", failures), 0, failures.size());
    }

    private static List<Class<?>> bindingClasses() throws Exception {
        String pkg = "com.obrilix.doka.databinding";
        // Resolves the package through the test class loader and turns the URL into a File. This
        // works only when the generated classes sit in a directory rather than a jar.
        File dir = new File(ResourcesTest.class.getClassLoader().getResource(pkg.replace('.', '/')).toURI());
        List<Class<?>> out = new ArrayList<>();
        for (String name : dir.list()) {
            if (!name.endsWith("Binding.class")) continue;
            // Cutting the six characters of ".class" leaves the simple name, which is then loaded
            // and kept only if it implements ViewBinding.
            Class<?> cls = Class.forName(pkg + "." + name.substring(0, name.length() - 6));
            if (ViewBinding.class.isAssignableFrom(cls)) out.add(cls);
        }
        return out;
    }
}
