// Stand-in for Fabric Loader: a java agent that applies every mod's mixin configs with the real Mixin library.
package net.fabricmc.loader.impl.launch;

import java.lang.instrument.ClassFileTransformer;
import java.lang.instrument.Instrumentation;
import java.lang.reflect.Method;
import java.security.ProtectionDomain;
import java.util.List;

import com.llamalad7.mixinextras.MixinExtrasBootstrap;
import org.spongepowered.asm.launch.MixinBootstrap;
import org.spongepowered.asm.mixin.MixinEnvironment;
import org.spongepowered.asm.mixin.Mixins;
import org.spongepowered.asm.mixin.transformer.IMixinTransformer;

import net.fabricmc.loader.impl.FabricLoaderImpl;

public final class MixinAgent {
    /** Packages that are never mixin targets (internal names). */
    private static final List<String> SKIPPED = List.of("java/", "javax/", "jdk/", "sun/", "com/sun/",
        "org/spongepowered/", "com/llamalad7/", "org/objectweb/", "com/google/", "org/slf4j/", "it/unimi/",
        "org/joml/", "org/lwjgl/", "org/jspecify/", "net/fabricmc/");

    private MixinAgent() {
    }

    public static void premain(String args, Instrumentation inst) throws ReflectiveOperationException {
        MixinBootstrap.init();
        // Mixin offers its transformer factory while booting; MixinExtras needs the transformer to exist.
        if (AgentMixinService.transformerFactory == null) throw new IllegalStateException("Mixin offered no transformer factory");
        IMixinTransformer transformer = AgentMixinService.transformerFactory.createTransformer();
        for (String config : FabricLoaderImpl.INSTANCE.getMixinConfigs()) Mixins.addConfiguration(config);
        MixinExtrasBootstrap.init();
        Method gotoPhase = MixinEnvironment.class.getDeclaredMethod("gotoPhase", MixinEnvironment.Phase.class);
        gotoPhase.setAccessible(true);
        gotoPhase.invoke(null, MixinEnvironment.Phase.INIT);
        gotoPhase.invoke(null, MixinEnvironment.Phase.DEFAULT);
        ClassLoader app = ClassLoader.getSystemClassLoader();
        inst.addTransformer(new ClassFileTransformer() {
            @Override
            public byte[] transform(ClassLoader loader, String className, Class<?> redefined, ProtectionDomain domain, byte[] bytes) {
                if (loader != app || className == null || redefined != null) return null;
                for (String prefix : SKIPPED) {
                    if (className.startsWith(prefix)) return null;
                }
                String name = className.replace('/', '.');
                try {
                    byte[] result = transformer.transformClassBytes(name, name, bytes);
                    return result == bytes ? null : result;
                } catch (Throwable t) {
                    // The JVM would drop this silently and load the class unchanged.
                    System.err.println("[MixinAgent] Failed to transform " + name + ":");
                    t.printStackTrace();
                    return null;
                }
            }
        });
    }
}
