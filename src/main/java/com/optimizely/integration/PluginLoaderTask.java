/*
 * Background task that, guided by flags set through chained setters before execution, optionally
 * starts the editor and view modules by reflection, instantiates and registers the known
 * integration plugins, and forces static initialization of code-block and variable fields in
 * registered classes. Steps run in that fixed order inside loadAll. When field loading is on, the
 * code block and variable managers are told once loadAll returns. The list of classes to scan is
 * static, so it is shared by every task.
 */
package com.optimizely.integration;

import android.content.Context;
import android.os.AsyncTask;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import com.optimizely.Optimizely;
import com.optimizely.codeblocks.CodeBlock;
import com.optimizely.variables.OptimizelyFieldHolder;

import java.lang.reflect.Field;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.lang.reflect.Modifier;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class PluginLoaderTask extends AsyncTask<Void, Void, Void> {

    /**
     * Tried one by one; a class absent from the classpath is logged and skipped, so this list can
     * name integrations the app does not bundle.
     */
    private final static String[] pluginClassNames = new String[] {
        "com.optimizely.integrations.amplitude.OptimizelyAmplitudeIntegration",
        "com.optimizely.integrations.localytics.OptimizelyLocalyticsIntegration",
        "com.optimizely.integrations.mixpanel.OptimizelyMixpanelIntegration",
        "com.optimizely.integrations.universalanalytics.OptimizelyUniversalAnalyticsIntegration"
    };

    /**
     * Classes added before a task runs are scanned by it; duplicates are kept and simply scanned
     * again.
     */
    private static final List<Class> classesToScan = new ArrayList<Class>();

    private final Optimizely optimizely;
    /**
     * All flags default to false, so a task with no setter called does nothing but return.
     */
    private boolean loadFields;
    private boolean loadPlugins;
    private boolean loadEditorModule;
    private boolean loadViewModule;

    public static void addClassesToScan(Class[] classes) {
        classesToScan.addAll(Arrays.asList(classes));
    }

    public PluginLoaderTask(@NonNull Optimizely optimizely) {
        this.optimizely = optimizely;
    }

    public @NonNull PluginLoaderTask setLoadFields(boolean loadFields) {
        this.loadFields = loadFields;
        return this;
    }

    public @NonNull
    PluginLoaderTask setLoadPlugins(boolean loadPlugins) {
        this.loadPlugins = loadPlugins;
        return this;
    }

    public PluginLoaderTask setLoadEditorModule(boolean loadEditorModule) {
        this.loadEditorModule = loadEditorModule;
        return this;
    }

    public PluginLoaderTask setLoadViewModule(boolean loadViewModule) {
        this.loadViewModule = loadViewModule;
        return this;
    }

    @Override
    protected @Nullable Void doInBackground(Void... params) {

        // The managers are notified after the scan so they see initialized fields; this runs even
        // when loadAll returned early for a null context or class loader.
        loadAll();
        if (loadFields) {
            optimizely.getCodeBlockManager().onFieldsLoaded();
            optimizely.getVariableManager().onFieldsLoaded();
        }
        return null;
    }

    @SuppressWarnings("unchecked")
    private void loadAll() {
        // The application context's class loader is used to look up every optional class below.
        Context context = optimizely.getContext().getApplicationContext();
        if (context == null) {
            return;
        }

        ClassLoader classLoader = context.getClassLoader();
        if (classLoader == null) {
            return;
        }

        if (loadEditorModule) {
            startEditorModule(classLoader, optimizely);
        }

        if (loadViewModule) {
            startViewModule(classLoader, optimizely);
        }

        if (loadPlugins) {
            loadPlugins(classLoader, optimizely);
        }

        if (loadFields) {
            loadOptimizelyFields();
        }
    }

    // Reading each static field forces its holder to be initialized.
    void loadOptimizelyFields() {
        // Reaches the static list through this, so every instance scans the same classes.
        for (Class clazz : this.classesToScan) {
            Field[] allFields = clazz.getDeclaredFields();
            if (allFields == null) {
                break;
            }
            for (Field field : allFields) {
                if (Modifier.isStatic(field.getModifiers())) {
                    Class fieldClass = field.getType();
                    // Compares exact types, so a field declared as a subclass of either type is
                    // not matched.
                    if (OptimizelyFieldHolder.class.equals(fieldClass) ||
                            CodeBlock.class.equals(fieldClass)) {
                        // Lets private fields be read; get takes null as its instance because the
                        // field is static, and the value is discarded.
                        field.setAccessible(true);
                        try {
                            field.get(null);
                        } catch (IllegalAccessException e) {
                            // A failure is logged and scanning goes on with the next field.
                            optimizely.log(false, PluginLoaderTask.class.getSimpleName(),
                                    String.format("Unable to access optly fields for %s",
                                            clazz.getSimpleName()));
                        }
                    }
                }
            }
        }
    }

    void loadPlugins(ClassLoader classLoader, @NonNull Optimizely optimizely) {
        for (String className : pluginClassNames) {
            try {
                // Loaded without initializing, so static setup runs only when newInstance is
                // called.
                Class<?> theClass = Class.forName(className, false, classLoader);
                // Needs an accessible no-argument constructor; a class that is not an
                // OptimizelyPlugin raises ClassCastException, which none of the catches below
                // handle.
                OptimizelyPlugin plugin = (OptimizelyPlugin) theClass.newInstance();
                // Registers with suppress set to true whenever the SDK state is anything other
                // than STARTED.
                boolean suppress = Optimizely.getState() != Optimizely.SdkState.STARTED;
                optimizely.getPluginRegistry().addPlugin(plugin, suppress);
            } catch (ClassNotFoundException e) {
                // Each failure is logged and the loop moves on to the next class name.
                optimizely.log(false, PluginLoaderTask.class.getSimpleName(),
                        String.format("Unable to find class for plugin %s", className));
            } catch (IllegalAccessException e) {
                optimizely.log(false, PluginLoaderTask.class.getSimpleName(),
                        String.format("Unable to access plugin %s", className));
            } catch (InstantiationException e) {
                optimizely.log(false, PluginLoaderTask.class.getSimpleName(),
                        String.format("Unable to instantiate plugin %s", className));
            }
        }
    }

    @SuppressWarnings("unchecked")
    void startEditorModule(ClassLoader classLoader, @NonNull Optimizely optimizely) {
        try {
            // Looked up by name so the module stays optional; its absence falls through silently.
            Class<?> theClass = Class.forName("com.optimizely.OptimizelyEditorModule",
                    false, classLoader);
            // sharedInstance is called as a static method with the Optimizely instance, and its
            // return value is ignored.
            Method method = theClass.getDeclaredMethod("sharedInstance", Optimizely.class);
            method.setAccessible(true);
            method.invoke(null, optimizely);
        } catch (ClassNotFoundException e) {
            // this is not an error
        } catch (NoSuchMethodException e) {
            optimizely.log(true, "OptimizelyEditorModule",
                    "No sharedInstance method available on editor module");
        } catch (InvocationTargetException e) {
            optimizely.log(true, "OptimizelyEditorModule",
                    "Unable to run sharedInstance method on editor module");
        } catch (IllegalAccessException e) {
            optimizely.log(true, "OptimizelyEditorModule",
                    "Permission denied while trying to start editor module");
        }
    }

    @SuppressWarnings("unchecked")
    void startViewModule(ClassLoader classLoader, @NonNull Optimizely optimizely) {
        try {
            // Same reflective start as the editor module, with the same silent handling when the
            // class is absent.
            Class<?> theClass = Class.forName("com.optimizely.OptimizelyViewModule", false, classLoader);
            Method method = theClass.getDeclaredMethod("sharedInstance", Optimizely.class);
            method.setAccessible(true);
            method.invoke(null, optimizely);

        } catch (ClassNotFoundException e) {
            // this is not an error
        } catch (InvocationTargetException e) {
            optimizely.log(true, "OptimizelyViewModule",
                    "Unable to run sharedInstance method on view module");
        } catch (NoSuchMethodException e) {
            optimizely.log(true, "OptimizelyViewModule",
                    "No shared method available on view module");
        } catch (IllegalAccessException e) {
            optimizely.log(true, "OptimizelyViewModule",
                    "Permission denied while trying to start view module");
        }
    }

}
