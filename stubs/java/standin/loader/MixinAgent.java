// Stand-in for Fabric Loader (the part that applies mixins), written for this project.
package standin.loader;

import com.google.gson.JsonObject;
import org.spongepowered.asm.launch.MixinBootstrap;
import org.spongepowered.asm.mixin.MixinEnvironment;
import org.spongepowered.asm.mixin.Mixins;
import org.spongepowered.asm.mixin.extensibility.IMixinConfig;
import org.spongepowered.asm.mixin.extensibility.IMixinErrorHandler;
import org.spongepowered.asm.mixin.extensibility.IMixinInfo;

import java.lang.instrument.ClassFileTransformer;
import java.lang.instrument.Instrumentation;
import java.lang.reflect.Method;
import java.security.ProtectionDomain;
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
        inst.addTransformer(new Transformer());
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
                return result == bytes ? null : result;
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
