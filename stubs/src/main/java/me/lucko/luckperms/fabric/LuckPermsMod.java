// Stand-in for the mod "luckperms": answers permission checks from user and group nodes (the console passes
// every check), serves the LuckPerms API members WeightManager and the placeholders stand-in call (meta,
// weights, the prefix and suffix of a user or else its groups), and takes the "lp" console commands,
// meta setprefix/setsuffix included.
package me.lucko.luckperms.fabric;

import com.mojang.brigadier.arguments.StringArgumentType;
import com.mojang.brigadier.builder.LiteralArgumentBuilder;
import com.mojang.brigadier.context.CommandContext;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
import java.util.LinkedHashSet;
import java.util.Map;
import java.util.OptionalInt;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.ConcurrentHashMap;
import java.util.function.Function;
import me.lucko.fabric.api.permissions.v0.PermissionCheckEvent;
import net.fabricmc.api.ModInitializer;
import net.fabricmc.fabric.api.command.v2.CommandRegistrationCallback;
import net.fabricmc.fabric.api.util.TriState;
import net.luckperms.api.LuckPerms;
import net.luckperms.api.LuckPermsProvider;
import net.luckperms.api.cacheddata.CachedDataManager;
import net.luckperms.api.cacheddata.CachedMetaData;
import net.luckperms.api.context.ContextManager;
import net.luckperms.api.model.group.Group;
import net.luckperms.api.model.user.User;
import net.luckperms.api.model.user.UserManager;
import net.luckperms.api.query.QueryOptions;
import net.minecraft.class_2168;
import net.minecraft.class_2170;
import net.minecraft.class_2561;
import net.minecraft.class_3222;
import net.minecraft.class_3324;

public class LuckPermsMod implements ModInitializer {
    private static final class Holder {
        final Map<String, Boolean> nodes = new ConcurrentHashMap<>();
        final Set<String> parents = new LinkedHashSet<>();
        final Map<String, String> meta = new ConcurrentHashMap<>();
        final Map<String, String> chatMeta = new ConcurrentHashMap<>();
        Integer weight;
    }

    /**
     * Users and groups live only in these maps, so they are gone after a restart, unlike
     * LuckPerms, which keeps them in its storage.
     */
    private final Map<UUID, Holder> users = new ConcurrentHashMap<>();
    private final Map<String, Holder> groups = new ConcurrentHashMap<>();

    @Override
    public void onInitialize() {
        PermissionCheckEvent.EVENT.register((source, permission) -> check((class_2168) source, permission));
        try {
            Method register = LuckPermsProvider.class.getDeclaredMethod("register", LuckPerms.class);
            register.setAccessible(true);
            register.invoke(null, api());
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
        CommandRegistrationCallback.EVENT.register((dispatcher, access, environment) -> dispatcher.register(
                class_2170.method_9247("lp").requires(src -> src.method_9228() == null)
                        .then(class_2170.method_9247("user").then(class_2170.method_9244("user", StringArgumentType.word())
                                .then(permissionSet(this::user))
                                .then(class_2170.method_9247("parent").then(class_2170.method_9247("add")
                                        .then(class_2170.method_9244("group", StringArgumentType.word()).executes(ctx -> {
                                            String group = StringArgumentType.getString(ctx, "group");
                                            // A group that does not exist yet is created here,
                                            // while LuckPerms refuses to add a parent group that
                                            // was never created.
                                            groups.computeIfAbsent(group, g -> new Holder());
                                            user(ctx).parents.add(group);
                                            return done(ctx, "added parent " + group);
                                        }))))
                                .then(class_2170.method_9247("meta").then(class_2170.method_9247("set")
                                        .then(class_2170.method_9244("key", StringArgumentType.word())
                                                .then(class_2170.method_9244("value", StringArgumentType.greedyString()).executes(ctx -> {
                                                    user(ctx).meta.put(StringArgumentType.getString(ctx, "key"), StringArgumentType.getString(ctx, "value"));
                                                    return done(ctx, "set meta " + StringArgumentType.getString(ctx, "key"));
                                                }))))
                                        .then(chatMetaSet("prefix", this::user)).then(chatMetaSet("suffix", this::user)))))
                        .then(class_2170.method_9247("group").then(class_2170.method_9244("group", StringArgumentType.word())
                                .then(permissionSet(this::group))
                                .then(class_2170.method_9247("meta").then(chatMetaSet("prefix", this::group)).then(chatMetaSet("suffix", this::group)))
                                .then(class_2170.method_9247("setweight").then(class_2170.method_9244("weight", StringArgumentType.word())
                                        .executes(ctx -> {
                                            group(ctx).weight = Integer.parseInt(StringArgumentType.getString(ctx, "weight"));
                                            return done(ctx, "set weight " + group(ctx).weight);
                                        })))))));
    }

    private LiteralArgumentBuilder<class_2168> permissionSet(Function<CommandContext<class_2168>, Holder> holder) {
        return class_2170.method_9247("permission").then(class_2170.method_9247("set")
                .then(class_2170.method_9244("node", StringArgumentType.word())
                        .executes(ctx -> setNode(holder.apply(ctx), ctx, true))
                        .then(class_2170.method_9244("value", StringArgumentType.word())
                                .executes(ctx -> setNode(holder.apply(ctx), ctx, Boolean.parseBoolean(StringArgumentType.getString(ctx, "value")))))));
    }

    private LiteralArgumentBuilder<class_2168> chatMetaSet(String type, Function<CommandContext<class_2168>, Holder> holder) {
        return class_2170.method_9247("set" + type).then(class_2170.method_9244(type, StringArgumentType.greedyString()).executes(ctx -> {
            holder.apply(ctx).chatMeta.put(type, StringArgumentType.getString(ctx, type));
            return done(ctx, "set " + type);
        }));
    }

    private int setNode(Holder holder, CommandContext<class_2168> ctx, boolean value) {
        String node = StringArgumentType.getString(ctx, "node");
        holder.nodes.put(node, value);
        return done(ctx, "set " + node + " to " + value);
    }

    private int done(CommandContext<class_2168> ctx, String what) {
        String name = ctx.getInput().split(" ")[2];
        ctx.getSource().method_9226(() -> class_2561.method_43470("[LP] " + name + ": " + what), false);
        return 1;
    }

    private Holder user(CommandContext<class_2168> ctx) {
        return users.computeIfAbsent(class_3324.offlineUuid(StringArgumentType.getString(ctx, "user")), u -> new Holder());
    }

    private Holder group(CommandContext<class_2168> ctx) {
        return groups.computeIfAbsent(StringArgumentType.getString(ctx, "group"), g -> new Holder());
    }

    private TriState check(class_2168 source, String permission) {
        class_3222 player = source.method_44023();
        if (player == null) return source.method_9228() == null ? TriState.TRUE : TriState.DEFAULT;
        Boolean value = inherited(users.computeIfAbsent(player.method_5667(), u -> new Holder()), h -> h.nodes, permission);
        return value == null ? TriState.DEFAULT : TriState.of(value);
    }

    /** The user's own value for the key, else that of the first parent group with one. */
    private <V> V inherited(Holder user, Function<Holder, Map<String, V>> map, String key) {
        V value = map.apply(user).get(key);
        // Only the user's direct parents are searched, in the order they were added, with no
        // weight ordering, while LuckPerms walks inheritance ordered by group weight.
        for (String parent : user.parents) {
            if (value == null) value = map.apply(groups.get(parent)).get(key);
        }
        return value;
    }

    private LuckPerms api() {
        QueryOptions queryOptions = proxy(QueryOptions.class, Map.of());
        ContextManager contexts = proxy(ContextManager.class, Map.of("getQueryOptions", args -> queryOptions));
        // getUser makes an empty user for any UUID, while LuckPerms returns null for a user that
        // is not loaded.
        UserManager userManager = proxy(UserManager.class, Map.of(
                "getUser", args -> apiUser(users.computeIfAbsent((UUID) args[0], u -> new Holder())),
                "loadUser", args -> CompletableFuture.completedFuture(apiUser(users.computeIfAbsent((UUID) args[0], u -> new Holder())))));
        return proxy(LuckPerms.class, Map.of("getUserManager", args -> userManager, "getContextManager", args -> contexts));
    }

    private User apiUser(Holder user) {
        // The user's own prefix or suffix wins, else that of the first parent group that has one,
        // with none of the priority ranking LuckPerms applies.
        CachedMetaData meta = proxy(CachedMetaData.class, Map.of("getMetaValue", args -> user.meta.get((String) args[0]),
                "getPrefix", args -> inherited(user, h -> h.chatMeta, "prefix"), "getSuffix", args -> inherited(user, h -> h.chatMeta, "suffix")));
        CachedDataManager data = proxy(CachedDataManager.class, Map.of("getMetaData", args -> meta));
        return proxy(User.class, Map.of("getCachedData", args -> data, "getInheritedGroups", args -> user.parents.stream()
                .map(name -> {
                    Holder group = groups.get(name);
                    return proxy(Group.class, Map.of("getWeight", a -> group.weight == null ? OptionalInt.empty() : OptionalInt.of(group.weight)));
                }).toList()));
    }

    /** An API object that answers only the named members. */
    private static <T> T proxy(Class<T> type, Map<String, Function<Object[], Object>> members) {
        return type.cast(Proxy.newProxyInstance(type.getClassLoader(), new Class<?>[] {type}, (self, method, args) -> {
            Function<Object[], Object> member = members.get(method.getName());
            if (member != null) return member.apply(args);
            return switch (method.getName()) {
                case "hashCode" -> System.identityHashCode(self);
                case "equals" -> self == args[0];
                case "toString" -> type.getSimpleName();
                // Any other API member throws here, while LuckPerms implements the whole
                // interface.
                default -> throw new UnsupportedOperationException(type.getSimpleName() + "." + method.getName() + " is not in the stand-in");
            };
        }));
    }
}
