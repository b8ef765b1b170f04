// Stand-in for Fabric Loader (the part that applies mixins), written for this project.
package standin.loader;

import com.google.gson.JsonObject;
import org.objectweb.asm.ClassReader;
import org.spongepowered.asm.launch.MixinBootstrap;
import org.spongepowered.asm.mixin.MixinEnvironment;
import org.spongepowered.asm.mixin.Mixins;
import org.spongepowered.asm.mixin.extensibility.IMixinConfig;
import org.spongepowered.asm.mixin.extensibility.IMixinErrorHandler;
import org.spongepowered.asm.mixin.extensibility.IMixinInfo;
import org.spongepowered.asm.mixin.transformer.IMixinTransformer;

import java.lang.instrument.ClassFileTransformer;
import java.lang.instrument.Instrumentation;
import java.lang.reflect.Method;
import java.security.ProtectionDomain;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

/** Java agent: boots Mixin, adds the mixin configs of every fabric.mod.json and applies mixins as classes load. */
public final class MixinAgent {
    private static final String[] SKIPPED = {
        "java.", "javax.", "jdk.", "sun.", "com.sun.", "org.spongepowered.", "org.objectweb.asm.",
        "com.google.", "org.slf4j.", "org.junit.", "org.apache.maven.", "org.opentest4j.", "standin.loader."
    };
    /** Classes whose transformation failed: they must never load. */
    private static final Set<String> FAILED = ConcurrentHashMap.newKeySet();
    /** ClassLoader.defineClass, for the classes Mixin generates (a mixin's inner classes). */
    private static Method defineClass;

    private MixinAgent() {}

    public static void premain(String args, Instrumentation inst) throws Exception {
        MixinBootstrap.init();
        MixinEnvironment.getDefaultEnvironment().setSide(MixinEnvironment.Side.CLIENT);
        for (JsonObject mod : FabricLoaderStandIn.modJsons()) {
            for (String config : FabricLoaderStandIn.strings(mod.getAsJsonArray("mixins"))) {
                Mixins.addConfiguration(config);
            }
        }
        Mixins.registerErrorHandlerClass(FailLoudly.class.getName());
        Method gotoPhase = MixinEnvironment.class.getDeclaredMethod("gotoPhase", MixinEnvironment.Phase.class);
        gotoPhase.setAccessible(true);
        gotoPhase.invoke(null, MixinEnvironment.Phase.DEFAULT);
        inst.redefineModule(ClassLoader.class.getModule(), Set.of(), Map.of(),
                Map.of("java.lang", Set.of(MixinAgent.class.getModule())), Set.of(), Map.of());
        defineClass = ClassLoader.class.getDeclaredMethod("defineClass", String.class, byte[].class, int.class, int.class, ProtectionDomain.class);
        defineClass.setAccessible(true);
        inst.addTransformer(new Transformer());
    }

    /**
     * Defines the classes that a transformed class refers to and Mixin generates (as Fabric Loader
     * asks Mixin for a class that is not on the class path), before the class itself loads.
     */
    private static void defineGenerated(ClassLoader loader, ProtectionDomain domain, byte[] bytes) throws Exception {
        ClassReader reader = new ClassReader(bytes);
        char[] buf = new char[reader.getMaxStringLength()];
        IMixinTransformer transformer = StandInMixinService.transformer();
        for (int i = 1; i < reader.getItemCount(); i++) {
            int offset = reader.getItem(i);
            if (offset == 0 || reader.readByte(offset - 1) != 7) continue; // not a CONSTANT_Class
            String internalName = reader.readUTF8(offset, buf);
            if (loader.getResource(internalName + ".class") != null) continue;
            String name = internalName.replace('/', '.');
            byte[] generated = transformer.generateClass(MixinEnvironment.getCurrentEnvironment(), name);
            if (generated != null) defineClass.invoke(loader, name, generated, 0, generated.length, domain);
        }
    }

    /** Any mixin error is fatal, as in a config marked "required" (else Mixin only warns and goes on). */
    public static final class FailLoudly implements IMixinErrorHandler {
        @Override
        public ErrorAction onPrepareError(IMixinConfig config, Throwable t, IMixinInfo mixin, ErrorAction action) {
            return ErrorAction.ERROR;
        }

        @Override
        public ErrorAction onApplyError(String target, Throwable t, IMixinInfo mixin, ErrorAction action) {
            return ErrorAction.ERROR;
        }
    }

    private static final class Transformer implements ClassFileTransformer {
        @Override
        public byte[] transform(ClassLoader loader, String internalName, Class<?> redefined,
                                ProtectionDomain domain, byte[] bytes) {
            if (loader == null || internalName == null) return null;
            String name = internalName.replace('/', '.');
            for (String prefix : SKIPPED) {
                if (name.startsWith(prefix)) return null;
            }
            if (FAILED.contains(name)) return new byte[] {0};
            try {
                byte[] result = StandInMixinService.transformer().transformClassBytes(name, name, bytes);
                if (result == bytes) return null;
                defineGenerated(loader, domain, result);
                return result;
            } catch (Throwable t) {
                // The JVM ignores a transformer's exception and loads the class as it was: print the
                // error and hand back bytes that are no class, so loading fails with ClassFormatError.
                FAILED.add(name);
                System.err.println("[MixinAgent] applying mixins to " + name + " failed; the class will not load:");
                t.printStackTrace();
                return new byte[] {0};
            }
        }
    }
}
