// Stand-in for Mixin's weaving, HEAD injections only: a target method calls injectHead first, which
// calls each @Inject(at = @At("HEAD")) handler of the loaded mixin classes that targets it.
package net.fabricmc.loader.impl;

import java.io.IOException;
import java.io.InputStream;
import java.io.UncheckedIOException;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import net.fabricmc.loader.api.FabricLoader;

import org.objectweb.asm.ClassReader;
import org.objectweb.asm.Type;
import org.objectweb.asm.tree.AnnotationNode;
import org.objectweb.asm.tree.ClassNode;
import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

public final class MixinHeadInjector {
    /** Each mixin class's targets, read once. */
    private static final Map<Class<?>, List<String>> TARGETS = new ConcurrentHashMap<>();

    private MixinHeadInjector() {}

    /**
     * Returns the callback of the first handler that cancelled, else a callback that was not cancelled.
     * For a method with a result the callback is a CallbackInfoReturnable.
     */
    public static CallbackInfo injectHead(Class<?> target, String method, boolean hasResult, Object... args) {
        for (Class<?> mixin : FabricLoader.getInstance().getMixinClasses()) {
            if (!TARGETS.computeIfAbsent(mixin, MixinHeadInjector::mixinTargets).contains(target.getName())) continue;
            for (Method handler : mixin.getDeclaredMethods()) {
                Inject inject = handler.getAnnotation(Inject.class);
                if (inject == null || !List.of(inject.method()).contains(method)
                        || Arrays.stream(inject.at()).noneMatch(at -> at.value().equals("HEAD"))) continue;
                CallbackInfo callback = hasResult
                        ? new CallbackInfoReturnable<>(method, inject.cancellable())
                        : new CallbackInfo(method, inject.cancellable());
                Object[] handlerArgs = Arrays.copyOf(args, args.length + 1);
                handlerArgs[args.length] = callback;
                try {
                    handler.setAccessible(true);
                    handler.invoke(null, handlerArgs);
                } catch (InvocationTargetException e) {
                    throw e.getCause() instanceof RuntimeException runtime ? runtime : new IllegalStateException(e.getCause());
                } catch (IllegalAccessException e) {
                    throw new IllegalStateException(e);
                }
                if (callback.isCancelled()) return callback;
            }
        }
        return hasResult ? new CallbackInfoReturnable<>(method, false) : new CallbackInfo(method, false);
    }

    /**
     * @Mixin is kept in the class file only, not at run time, so its targets are read with ASM as
     * Mixin itself does.
     */
    private static List<String> mixinTargets(Class<?> mixin) {
        try (InputStream in = mixin.getResourceAsStream(mixin.getSimpleName() + ".class")) {
            ClassNode node = new ClassNode();
            new ClassReader(in).accept(node, ClassReader.SKIP_CODE);
            List<String> targets = new ArrayList<>();
            for (AnnotationNode annotation : node.invisibleAnnotations == null ? List.<AnnotationNode>of() : node.invisibleAnnotations) {
                if (!annotation.desc.equals(Type.getDescriptor(Mixin.class))) continue;
                for (int i = 0; i < annotation.values.size(); i += 2) {
                    if (!annotation.values.get(i).equals("value")) continue;
                    for (Object type : (List<?>) annotation.values.get(i + 1)) targets.add(((Type) type).getClassName());
                }
            }
            return targets;
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }
}
