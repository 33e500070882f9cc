package net.neoforged.neoforge.registries;

import java.util.ArrayList;
import java.util.List;
import java.util.function.Supplier;

import net.minecraft.resources.Identifier;
import net.neoforged.bus.api.IEventBus;

import org.slf4j.LoggerFactory;

/** Stand-in for NeoForge's DeferredRegister: entries are created when RegisterEvent reaches the mod bus. */
public final class DeferredRegister<T> {

    private final Identifier registry;
    private final String namespace;
    private final List<DeferredHolder<T, ? extends T>> entries = new ArrayList<>();

    private DeferredRegister(Identifier registry, String namespace) {
        this.registry = registry;
        this.namespace = namespace;
    }

    public static <T> DeferredRegister<T> create(Identifier registry, String namespace) {
        return new DeferredRegister<>(registry, namespace);
    }

    public <I extends T> DeferredHolder<T, I> register(String name, Supplier<? extends I> factory) {
        DeferredHolder<T, I> holder = new DeferredHolder<>(Identifier.fromNamespaceAndPath(namespace, name), factory);
        entries.add(holder);
        return holder;
    }

    public void register(IEventBus modBus) {
        // Creates every entry on any RegisterEvent, whereas NeoForge acts only on the event for
        // this register's registry.
        modBus.addListener(RegisterEvent.class, event -> entries.forEach(this::create));
    }

    private <I extends T> void create(DeferredHolder<T, I> holder) {
        holder.value = holder.factory.get();
        LoggerFactory.getLogger("NeoForge").info("registered {} {}", registry.path(), holder.id);
    }
}
