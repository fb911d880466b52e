/*
 * Wires the icon feature's object factories into a Dagger 1 object graph. The constructor declares
 * which classes the module may inject, and newModule creates the IconsModule instance. getBindings
 * puts one Binding per provided type into the graph's map, keyed by the type's fully qualified
 * name. Each nested adapter keeps the module instance, resolves its dependencies by key in attach,
 * reports them in getDependencies for validation, and in get pulls values from those bindings into
 * the matching IconsModule method. The linker must call attach before get, or the dependency
 * fields are still null. Every non-interactor binding is a singleton, while all interactors except
 * LoadIconImageInteractor are built anew for each injection.
 */
package com.valravex.app.icons;

import com.valravex.app.icons.domain.images.IconImageLoader;
import com.valravex.app.icons.domain.images.IconImageProvider;
import com.valravex.app.icons.domain.persistence.BasicIconsLocalLoader;
import com.valravex.app.icons.domain.persistence.IconsDAO;
import com.valravex.app.icons.domain.persistence.IconsRepository;
import com.valravex.app.icons.domain.persistence.LanguageManager;
import com.valravex.app.icons.domain.persistence.SuggestedIconRepository;
import com.valravex.app.icons.framework.LanguageProvider;
import com.valravex.app.icons.framework.cache.ImagesCache;
import com.valravex.app.icons.framework.cache.SuggestCache;
import com.valravex.app.icons.framework.images.LocalIcons;
import com.valravex.app.icons.framework.persistence.IconsDataSource;
import com.valravex.app.icons.framework.persistence.KeywordsDataSource;
import com.valravex.app.icons.framework.server.IconsServer;
import com.valravex.app.icons.interactors.FindIconInteractor;
import com.valravex.app.icons.interactors.GetBasicIconsInteractor;
import com.valravex.app.icons.interactors.GetMyIconsInteractor;
import com.valravex.app.icons.interactors.GetPublicIconsInteractor;
import com.valravex.app.icons.interactors.GetRecentIconsInteractor;
import com.valravex.app.icons.interactors.GetSoundIconsInteractor;
import com.valravex.app.icons.interactors.GetSuggestedIconsInteractor;
import com.valravex.app.icons.interactors.GetTrendingIconsInteractor;
import com.valravex.app.icons.interactors.LoadIconImageInteractor;
import com.valravex.app.icons.interactors.PreloadBasicIconsInteractor;
import com.nostra13.universalimageloader.cache.disc.DiskCache;
import com.nostra13.universalimageloader.cache.memory.impl.WeakMemoryCache;

import dagger.internal.Binding;
import dagger.internal.Linker;
import dagger.internal.ModuleAdapter;

import java.util.Map;
import java.util.Set;

import javax.inject.Provider;

/**
 * A manifest of {@link dagger.Provides} methods for {@link IconsModule}.
 */
public final class IconsModule$$ModuleAdapter extends ModuleAdapter<IconsModule> {
    private static final String[] INJECTS = {
            "members/com.valravex.app.ui.chats.keyboard.BasicIconsPageFragment",
            "members/com.valravex.app.ui.gallery.RotatingView",
            "members/com.valravex.app.ui.chats.keyboard.SoundIconsPageFragment",
            "members/com.valravex.app.ui.chats.keyboard.TrendingIconsPageFragment",
            "members/com.valravex.app.ui.chats.keyboard.RecentIconsPageFragment",
            "members/com.valravex.app.ui.chats.keyboard.MyIconsPageFragment",
            "members/com.valravex.app.ui.App",
            "members/com.valravex.app.ui.chats.keyboard.PublicIconsPageFragment",
            "members/com.valravex.app.ui.tutorial.TutorialFirstActivity",
            "members/com.valravex.app.ui.tutorial.TutorialSecondActivity",
            "members/com.valravex.app.ui.tutorial.TutorialSecondActivity",
            "members/com.valravex.app.ui.gallery.DetailBasicIconFragmentDialog",
            "members/com.valravex.app.ui.chats.MainActivity",
            "members/com.valravex.app.ui.profile.ProfileFragment",
            "members/com.valravex.app.adapters.UserListAdapter",
            "members/com.valravex.app.adapters.ContactListAdapter",
            "members/com.valravex.app.ui.chats.MessageSpanGenerator",
            "members/com.valravex.app.ui.chats.IconsSuggestBarView",
            "members/com.valravex.app.ui.gallery.DetailServerIconFragmentDialog",
            "members/com.valravex.app.icons.framework.SharePrivateIcons",
            "members/com.valravex.app.ui.gallery.v2.BaseIconFragmentDialog",
            "members/com.valravex.app.ui.gallery.v2.BasicIconFragmentDialog",
            "members/com.valravex.app.ui.gallery.v2.BussinessIconFragmentDialog",
            "members/com.valravex.app.icons.framework.persistence.IconsDataSourceFastImp",
            "members/com.valravex.app.icons.framework.persistence.KeywordsDataSourceFastImp",
    };
    /**
     * No class receives static-field injection from this module, so the array is empty.
     */
    private static final Class<?>[] STATIC_INJECTIONS = new Class<?>[]{};
    /**
     * The module includes no other modules. Every key the adapters below request is also put into
     * the map by getBindings, so the module resolves its own dependency graph.
     */
    private static final Class<?>[] INCLUDES = new Class<?>[]{
    };

    public IconsModule$$ModuleAdapter() {
        // Arguments in order: module class, injectable keys, static injections, and overrides =
        // false, so these bindings do not replace others with the same key. Then come includes,
        // complete = true, meaning the module claims to satisfy every dependency of its own
        // bindings, and library = true, so bindings that no injection point uses are not reported
        // as errors.
        super(IconsModule.class, INJECTS, STATIC_INJECTIONS, false, INCLUDES, true, true);
    }

    /**
     * Builds a fresh IconsModule through its no-argument constructor; the adapters only ever use
     * the instance passed to getBindings.
     */
    @Override
    public IconsModule newModule() {
        return new IconsModule();
    }

    /**
     * Each value is an adapter tied to the given module instance, so every get() routes to that
     * one object's produce methods. The key strings must equal the ones other adapters pass to
     * requestBinding, because the linker matches dependencies by exact string.
     */
    @Override
    public void getBindings(Map<String, Binding<?>> map, IconsModule module) {
        // LocalIcons has no dependencies and starts the chain LocalIcons, then
        // BasicIconsLocalLoader, then IconsRepository, which most interactors below require.
        map.put("com.valravex.app.icons.framework.images.LocalIcons", 
                new ProduceLocalIconsLoaderProvidesAdapter(module));
        map.put("com.valravex.app.icons.framework.cache.SuggestCache", 
                new ProduceSuggestCacheProvidesAdapter(module));
        map.put("com.valravex.app.icons.domain.persistence.BasicIconsLocalLoader", 
                new ProduceBasicIconsLocalLoaderProvidesAdapter(module));
        map.put("com.valravex.app.icons.domain.persistence.IconsRepository", 
                new ProduceIconsRepositoryProvidesAdapter(module));
        map.put("com.valravex.app.icons.domain.persistence.SuggestedIconRepository", 
                new ProduceSuggestedIconRepositoryProvidesAdapter(module));
        map.put("com.valravex.app.icons.framework.cache.ImagesCache", 
                new ProduceImagesCacheProvidesAdapter(module));
        map.put("com.valravex.app.icons.framework.persistence.IconsDataSource", 
                new ProduceIconsDataSourceProvidesAdapter(module));
        map.put("com.valravex.app.icons.framework.persistence.KeywordsDataSource", 
                new ProduceKeywordsDataSourceProvidesAdapter(module));
        map.put("com.valravex.app.icons.domain.persistence.IconsDAO", 
                new ProduceIconsDAOProvidesAdapter(module));
        map.put("com.valravex.app.icons.interactors.GetRecentIconsInteractor", 
                new ProduceGetRecentIconsInteractorProvidesAdapter(module));
        map.put("com.valravex.app.icons.interactors.GetSuggestedIconsInteractor", 
                new ProduceGetSuggestedIconsInteractorProvidesAdapter(module));
        map.put("com.valravex.app.icons.interactors.GetBasicIconsInteractor", 
                new ProduceGetBasicIconsInteractorProvidesAdapter(module));
        map.put("com.valravex.app.icons.interactors.GetSoundIconsInteractor", 
                new ProduceGetSoundIconsInteractorProvidesAdapter(module));
        map.put("com.valravex.app.icons.interactors.GetTrendingIconsInteractor", 
                new ProduceGetTrendingIconsInteractorProvidesAdapter(module));
        map.put("com.valravex.app.icons.interactors.GetMyIconsInteractor", 
                new ProduceGetMyIconsInteractorProvidesAdapter(module));
        map.put("com.valravex.app.icons.interactors.GetPublicIconsInteractor", 
                new ProduceGetPublicIconsInteractorProvidesAdapter(module));
        map.put("com.valravex.app.icons.interactors.PreloadBasicIconsInteractor", 
                new ProducePreloadBasicIconsInteractorProvidesAdapter(module));
        map.put("com.valravex.app.icons.interactors.FindIconInteractor", 
                new ProduceFindIconInteractorProvidesAdapter(module));
        map.put("com.valravex.app.icons.framework.LanguageProvider", 
                new ProduceLanguageProviderProvidesAdapter(module));
        map.put("com.valravex.app.icons.domain.persistence.LanguageManager", 
                new ProduceLanguageManagerProvidesAdapter(module));
        map.put("com.valravex.app.icons.framework.server.IconsServer", 
                new ProduceIconServerProvidesAdapter(module));
        map.put("com.valravex.app.icons.domain.images.IconImageLoader", 
                new ProduceIconImageLoaderProvidesAdapter(module));
        map.put("com.valravex.app.icons.domain.images.IconImageProvider", 
                new ProduceIconImageProviderProvidesAdapter(module));
        map.put("com.valravex.app.icons.interactors.LoadIconImageInteractor", 
                new ProduceLoadIconImageInteractorProvidesAdapter(module));
        // The last two keys are types from Universal Image Loader; both reach ImagesCacheImpl
        // through the ImagesCache adapter.
        map.put("com.nostra13.universalimageloader.cache.memory.impl.WeakMemoryCache", 
                new ProduceWeakMemoryCacheProvidesAdapter(module));
        // Bound under the interface name DiskCache even though the module returns a
        // CustomLimitedDiscCache, so injection points must ask for DiskCache and not the concrete
        // class.
        map.put("com.nostra13.universalimageloader.cache.disc.DiskCache", 
                new ProduceLimitedDiscCacheProvidesAdapter(module));
    }

    /**
     * Provides LocalIcons with no dependencies, so it overrides neither attach nor getDependencies
     * and keeps the inherited versions.
     */
    public static final class ProduceLocalIconsLoaderProvidesAdapter extends Binding<LocalIcons>
            implements Provider<LocalIcons> {
        private final IconsModule module;

        public ProduceLocalIconsLoaderProvidesAdapter(IconsModule module) {
            // Constructor arguments: the provide key and a null members key, so this binding
            // injects no fields. Then singleton = true, and a requiredBy label naming the module
            // method for error messages.
            super("com.valravex.app.icons.framework.images.LocalIcons", null, true, "com.valravex.app.icons.IconsModule.produceLocalIconsLoader()");
            this.module = module;
            // Marks the binding as library, so the graph does not flag it when no injection point
            // uses it.
            setLibrary(true);
        }

        /**
         * Calls the module method directly. The singleton flag lets the linker cache the first
         * result, so this is normally reached once per graph.
         */
        @Override
        public LocalIcons get() {
            return module.produceLocalIconsLoader();
        }
    }

    /**
     * Also dependency-free and singleton, so one SuggestCache per graph is shared by everything
     * that asks for it, including SuggestedIconRepository below.
     */
    public static final class ProduceSuggestCacheProvidesAdapter extends Binding<SuggestCache>
            implements Provider<SuggestCache> {
        private final IconsModule module;

        public ProduceSuggestCacheProvidesAdapter(IconsModule module) {
            super("com.valravex.app.icons.framework.cache.SuggestCache", null, true, "com.valravex.app.icons.IconsModule.produceSuggestCache()");
            this.module = module;
            setLibrary(true);
        }

        @Override
        public SuggestCache get() {
            return module.produceSuggestCache();
        }
    }

    /**
     * First adapter with a dependency: it resolves LocalIcons in attach and forwards that object
     * to the module in get.
     */
    public static final class ProduceBasicIconsLocalLoaderProvidesAdapter extends Binding<BasicIconsLocalLoader>
            implements Provider<BasicIconsLocalLoader> {
        private final IconsModule module;
        /**
         * Null until attach runs; calling get first would throw a NullPointerException.
         */
        private Binding<LocalIcons> loader;

        public ProduceBasicIconsLocalLoaderProvidesAdapter(IconsModule module) {
            super("com.valravex.app.icons.domain.persistence.BasicIconsLocalLoader", null, true, "com.valravex.app.icons.IconsModule.produceBasicIconsLocalLoader()");
            this.module = module;
            setLibrary(true);
        }

        @Override
        @SuppressWarnings("unchecked")
        public void attach(Linker linker) {
            // Looks up the LocalIcons key. IconsModule.class is passed as the requester for error
            // reporting, and this class's loader is used if the key has to be resolved from a
            // class that no module provides.
            loader = (Binding<LocalIcons>) linker.requestBinding("com.valravex.app.icons.framework.images.LocalIcons", IconsModule.class, getClass().getClassLoader());
        }

        @Override
        public void getDependencies(Set<Binding<?>> getBindings, Set<Binding<?>> injectMembersBindings) {
            // Reports LocalIcons as a provision dependency so graph validation can find missing
            // bindings and cycles. The members-injection set stays empty because nothing here has
            // injected fields.
            getBindings.add(loader);
        }

        @Override
        public BasicIconsLocalLoader get() {
            // Pulls LocalIcons through its binding, which returns the graph's shared instance
            // because that binding is a singleton.
            return module.produceBasicIconsLocalLoader(loader.get());
        }
    }

    /**
     * Binding for IconsRepository, which most interactors depend on. It needs three resolved
     * bindings, and get calls them in the parameter order of produceIconsRepository.
     */
    public static final class ProduceIconsRepositoryProvidesAdapter extends Binding<IconsRepository>
            implements Provider<IconsRepository> {
        private final IconsModule module;
        private Binding<BasicIconsLocalLoader> loader;
        private Binding<IconsDAO> dataSource;
        private Binding<LanguageManager> languageManager;

        public ProduceIconsRepositoryProvidesAdapter(IconsModule module) {
            super("com.valravex.app.icons.domain.persistence.IconsRepository", null, true, "com.valravex.app.icons.IconsModule.produceIconsRepository()");
            this.module = module;
            setLibrary(true);
        }

        @Override
        @SuppressWarnings("unchecked")
        public void attach(Linker linker) {
            // These requests resolve transitively: BasicIconsLocalLoader needs LocalIcons,
            // IconsDAO needs both data sources, and LanguageManager needs LanguageProvider. All of
            // them come from this same map.
            loader = (Binding<BasicIconsLocalLoader>) linker.requestBinding("com.valravex.app.icons.domain.persistence.BasicIconsLocalLoader", IconsModule.class, getClass().getClassLoader());
            dataSource = (Binding<IconsDAO>) linker.requestBinding("com.valravex.app.icons.domain.persistence.IconsDAO", IconsModule.class, getClass().getClassLoader());
            languageManager = (Binding<LanguageManager>) linker.requestBinding("com.valravex.app.icons.domain.persistence.LanguageManager", IconsModule.class, getClass().getClassLoader());
        }

        @Override
        public void getDependencies(Set<Binding<?>> getBindings, Set<Binding<?>> injectMembersBindings) {
            // The entries here must match the fields set in attach; a dependency left out of this
            // set would escape the graph's validation even though get still uses it.
            getBindings.add(loader);
            getBindings.add(dataSource);
            getBindings.add(languageManager);
        }

        @Override
        public IconsRepository get() {
            // Example: the first injection of, say, GetRecentIconsInteractor reaches this once,
            // creating the loader, DAO and language manager singletons on the way. Later
            // injections reuse the same repository.
            return module.produceIconsRepository(loader.get(), dataSource.get(), languageManager.get());
        }
    }

    /**
     * Takes the same three dependencies as IconsRepository plus SuggestCache. Both repositories
     * draw on the singleton loader, DAO and language manager bindings, so they receive the same
     * instances of those.
     */
    public static final class ProduceSuggestedIconRepositoryProvidesAdapter extends Binding<SuggestedIconRepository>
            implements Provider<SuggestedIconRepository> {
        private final IconsModule module;
        private Binding<BasicIconsLocalLoader> loader;
        private Binding<IconsDAO> dataSource;
        private Binding<LanguageManager> languageManager;
        private Binding<SuggestCache> suggestCache;

        public ProduceSuggestedIconRepositoryProvidesAdapter(IconsModule module) {
            super("com.valravex.app.icons.domain.persistence.SuggestedIconRepository", null, true, "com.valravex.app.icons.IconsModule.produceSuggestedIconRepository()");
            this.module = module;
            setLibrary(true);
        }

        @Override
        @SuppressWarnings("unchecked")
        public void attach(Linker linker) {
            loader = (Binding<BasicIconsLocalLoader>) linker.requestBinding("com.valravex.app.icons.domain.persistence.BasicIconsLocalLoader", IconsModule.class, getClass().getClassLoader());
            dataSource = (Binding<IconsDAO>) linker.requestBinding("com.valravex.app.icons.domain.persistence.IconsDAO", IconsModule.class, getClass().getClassLoader());
            languageManager = (Binding<LanguageManager>) linker.requestBinding("com.valravex.app.icons.domain.persistence.LanguageManager", IconsModule.class, getClass().getClassLoader());
            // This key must equal the one put into the map for ProduceSuggestCacheProvidesAdapter,
            // or linking fails for this binding.
            suggestCache = (Binding<SuggestCache>) linker.requestBinding("com.valravex.app.icons.framework.cache.SuggestCache", IconsModule.class, getClass().getClassLoader());
        }

        @Override
        public void getDependencies(Set<Binding<?>> getBindings, Set<Binding<?>> injectMembersBindings) {
            getBindings.add(loader);
            getBindings.add(dataSource);
            getBindings.add(languageManager);
            getBindings.add(suggestCache);
        }

        @Override
        public SuggestedIconRepository get() {
            // Argument order follows the module method's signature: loader, DAO, language manager,
            // then suggest cache.
            return module.produceSuggestedIconRepository(loader.get(), dataSource.get(), languageManager.get(), suggestCache.get());
        }
    }

    /**
     * Combines the memory and disk cache bindings into an ImagesCache. The module method stores
     * its result in a static field, so that instance outlives the graph that made it.
     */
    public static final class ProduceImagesCacheProvidesAdapter extends Binding<ImagesCache>
            implements Provider<ImagesCache> {
        private final IconsModule module;
        private Binding<WeakMemoryCache> memoryCache;
        private Binding<DiskCache> diskCache;

        public ProduceImagesCacheProvidesAdapter(IconsModule module) {
            super("com.valravex.app.icons.framework.cache.ImagesCache", null, true, "com.valravex.app.icons.IconsModule.produceImagesCache()");
            this.module = module;
            setLibrary(true);
        }

        @Override
        @SuppressWarnings("unchecked")
        public void attach(Linker linker) {
            memoryCache = (Binding<WeakMemoryCache>) linker.requestBinding("com.nostra13.universalimageloader.cache.memory.impl.WeakMemoryCache", IconsModule.class, getClass().getClassLoader());
            // Requested by interface name; the concrete CustomLimitedDiscCache comes from
            // produceLimitedDiscCache.
            diskCache = (Binding<DiskCache>) linker.requestBinding("com.nostra13.universalimageloader.cache.disc.DiskCache", IconsModule.class, getClass().getClassLoader());
        }

        @Override
        public void getDependencies(Set<Binding<?>> getBindings, Set<Binding<?>> injectMembersBindings) {
            getBindings.add(memoryCache);
            getBindings.add(diskCache);
        }

        @Override
        public ImagesCache get() {
            // Both caches are fetched before the module call. Each is therefore created on first
            // use even when a static ImagesCache already exists, in which case the module returns
            // the existing cache and does not use these arguments.
            return module.produceImagesCache(memoryCache.get(), diskCache.get());
        }
    }

    /**
     * Dependency-free singleton; the module builds an IconsDataSourceImp through its public static
     * factory.
     */
    public static final class ProduceIconsDataSourceProvidesAdapter extends Binding<IconsDataSource>
            implements Provider<IconsDataSource> {
        private final IconsModule module;

        public ProduceIconsDataSourceProvidesAdapter(IconsModule module) {
            super("com.valravex.app.icons.framework.persistence.IconsDataSource", null, true, "com.valravex.app.icons.IconsModule.produceIconsDataSource()");
            this.module = module;
            setLibrary(true);
        }

        @Override
        public IconsDataSource get() {
            return module.produceIconsDataSource();
        }
    }

    /**
     * Same shape for KeywordsDataSource, which the module builds through newKeywordsDataSource.
     */
    public static final class ProduceKeywordsDataSourceProvidesAdapter extends Binding<KeywordsDataSource>
            implements Provider<KeywordsDataSource> {
        private final IconsModule module;

        public ProduceKeywordsDataSourceProvidesAdapter(IconsModule module) {
            super("com.valravex.app.icons.framework.persistence.KeywordsDataSource", null, true, "com.valravex.app.icons.IconsModule.produceKeywordsDataSource()");
            this.module = module;
            setLibrary(true);
        }

        @Override
        public KeywordsDataSource get() {
            return module.produceKeywordsDataSource();
        }
    }

    /**
     * IconsDAO joins the two data sources and is the only binding in this map that requests them.
     * Both repositories in turn depend on it.
     */
    public static final class ProduceIconsDAOProvidesAdapter extends Binding<IconsDAO>
            implements Provider<IconsDAO> {
        private final IconsModule module;
        private Binding<IconsDataSource> iconsDs;
        private Binding<KeywordsDataSource> keywordsDs;

        public ProduceIconsDAOProvidesAdapter(IconsModule module) {
            super("com.valravex.app.icons.domain.persistence.IconsDAO", null, true, "com.valravex.app.icons.IconsModule.produceIconsDAO()");
            this.module = module;
            setLibrary(true);
        }

        @Override
        @SuppressWarnings("unchecked")
        public void attach(Linker linker) {
            iconsDs = (Binding<IconsDataSource>) linker.requestBinding("com.valravex.app.icons.framework.persistence.IconsDataSource", IconsModule.class, getClass().getClassLoader());
            keywordsDs = (Binding<KeywordsDataSource>) linker.requestBinding("com.valravex.app.icons.framework.persistence.KeywordsDataSource", IconsModule.class, getClass().getClassLoader());
        }

        @Override
        public void getDependencies(Set<Binding<?>> getBindings, Set<Binding<?>> injectMembersBindings) {
            getBindings.add(iconsDs);
            getBindings.add(keywordsDs);
        }

        @Override
        public IconsDAO get() {
            // Icons source first and keywords source second, matching produceIconsDAO's
            // parameters.
            return module.produceIconsDAO(iconsDs.get(), keywordsDs.get());
        }
    }

    /**
     * The singleton flag is false here, so each injection calls get and builds a new interactor,
     * while the repository it receives is the shared singleton.
     */
    public static final class ProduceGetRecentIconsInteractorProvidesAdapter extends Binding<GetRecentIconsInteractor>
            implements Provider<GetRecentIconsInteractor> {
        private final IconsModule module;
        private Binding<IconsRepository> repository;

        public ProduceGetRecentIconsInteractorProvidesAdapter(IconsModule module) {
            super("com.valravex.app.icons.interactors.GetRecentIconsInteractor", null, false, "com.valravex.app.icons.IconsModule.produceGetRecentIconsInteractor()");
            this.module = module;
            setLibrary(true);
        }

        @Override
        @SuppressWarnings("unchecked")
        public void attach(Linker linker) {
            // Resolves IconsRepository. The basic, sound, trending, my, public, preload and find
            // interactor adapters below repeat this same lookup.
            repository = (Binding<IconsRepository>) linker.requestBinding("com.valravex.app.icons.domain.persistence.IconsRepository", IconsModule.class, getClass().getClassLoader());
        }

        @Override
        public void getDependencies(Set<Binding<?>> getBindings, Set<Binding<?>> injectMembersBindings) {
            getBindings.add(repository);
        }

        @Override
        public GetRecentIconsInteractor get() {
            // Example: two fragments that each inject this interactor get two distinct
            // GetRecentIconsInteractorImpl objects wrapping the one IconsRepository.
            return module.produceGetRecentIconsInteractor(repository.get());
        }
    }

    /**
     * Not a singleton. Unlike the other list interactors, it combines IconsServer with
     * SuggestedIconRepository instead of IconsRepository.
     */
    public static final class ProduceGetSuggestedIconsInteractorProvidesAdapter extends Binding<GetSuggestedIconsInteractor>
            implements Provider<GetSuggestedIconsInteractor> {
        private final IconsModule module;
        private Binding<IconsServer> iconsServer;
        private Binding<SuggestedIconRepository> repository;

        public ProduceGetSuggestedIconsInteractorProvidesAdapter(IconsModule module) {
            super("com.valravex.app.icons.interactors.GetSuggestedIconsInteractor", null, false, "com.valravex.app.icons.IconsModule.produceGetSuggestedIconsInteractor()");
            this.module = module;
            setLibrary(true);
        }

        @Override
        @SuppressWarnings("unchecked")
        public void attach(Linker linker) {
            // The image loader adapter requests this same IconsServer binding, and its module
            // method returns a static instance, so this interactor and image loading share one
            // server object.
            iconsServer = (Binding<IconsServer>) linker.requestBinding("com.valravex.app.icons.framework.server.IconsServer", IconsModule.class, getClass().getClassLoader());
            repository = (Binding<SuggestedIconRepository>) linker.requestBinding("com.valravex.app.icons.domain.persistence.SuggestedIconRepository", IconsModule.class, getClass().getClassLoader());
        }

        @Override
        public void getDependencies(Set<Binding<?>> getBindings, Set<Binding<?>> injectMembersBindings) {
            getBindings.add(iconsServer);
            getBindings.add(repository);
        }

        @Override
        public GetSuggestedIconsInteractor get() {
            // Server first and repository second, as produceGetSuggestedIconsInteractor declares.
            return module.produceGetSuggestedIconsInteractor(iconsServer.get(), repository.get());
        }
    }

    /**
     * Builds a new GetBasicIconsInteractor for each injection, over the shared IconsRepository.
     */
    public static final class ProduceGetBasicIconsInteractorProvidesAdapter extends Binding<GetBasicIconsInteractor>
            implements Provider<GetBasicIconsInteractor> {
        private final IconsModule module;
        private Binding<IconsRepository> repository;

        public ProduceGetBasicIconsInteractorProvidesAdapter(IconsModule module) {
            super("com.valravex.app.icons.interactors.GetBasicIconsInteractor", null, false, "com.valravex.app.icons.IconsModule.produceGetBasicIconsInteractor()");
            this.module = module;
            setLibrary(true);
        }

        @Override
        @SuppressWarnings("unchecked")
        public void attach(Linker linker) {
            repository = (Binding<IconsRepository>) linker.requestBinding("com.valravex.app.icons.domain.persistence.IconsRepository", IconsModule.class, getClass().getClassLoader());
        }

        @Override
        public void getDependencies(Set<Binding<?>> getBindings, Set<Binding<?>> injectMembersBindings) {
            getBindings.add(repository);
        }

        @Override
        public GetBasicIconsInteractor get() {
            return module.produceGetBasicIconsInteractor(repository.get());
        }
    }

    /**
     * Builds a new GetSoundIconsInteractor for each injection, with the same dependency and flags
     * as the basic-icons adapter.
     */
    public static final class ProduceGetSoundIconsInteractorProvidesAdapter extends Binding<GetSoundIconsInteractor>
            implements Provider<GetSoundIconsInteractor> {
        private final IconsModule module;
        private Binding<IconsRepository> repository;

        public ProduceGetSoundIconsInteractorProvidesAdapter(IconsModule module) {
            super("com.valravex.app.icons.interactors.GetSoundIconsInteractor", null, false, "com.valravex.app.icons.IconsModule.produceGetSoundIconsInteractor()");
            this.module = module;
            setLibrary(true);
        }

        @Override
        @SuppressWarnings("unchecked")
        public void attach(Linker linker) {
            repository = (Binding<IconsRepository>) linker.requestBinding("com.valravex.app.icons.domain.persistence.IconsRepository", IconsModule.class, getClass().getClassLoader());
        }

        @Override
        public void getDependencies(Set<Binding<?>> getBindings, Set<Binding<?>> injectMembersBindings) {
            getBindings.add(repository);
        }

        @Override
        public GetSoundIconsInteractor get() {
            return module.produceGetSoundIconsInteractor(repository.get());
        }
    }

    /**
     * Builds a new GetTrendingIconsInteractor for each injection, over IconsRepository.
     */
    public static final class ProduceGetTrendingIconsInteractorProvidesAdapter extends Binding<GetTrendingIconsInteractor>
            implements Provider<GetTrendingIconsInteractor> {
        private final IconsModule module;
        private Binding<IconsRepository> repository;

        public ProduceGetTrendingIconsInteractorProvidesAdapter(IconsModule module) {
            super("com.valravex.app.icons.interactors.GetTrendingIconsInteractor", null, false, "com.valravex.app.icons.IconsModule.produceGetTrendingIconsInteractor()");
            this.module = module;
            setLibrary(true);
        }

        @Override
        @SuppressWarnings("unchecked")
        public void attach(Linker linker) {
            repository = (Binding<IconsRepository>) linker.requestBinding("com.valravex.app.icons.domain.persistence.IconsRepository", IconsModule.class, getClass().getClassLoader());
        }

        @Override
        public void getDependencies(Set<Binding<?>> getBindings, Set<Binding<?>> injectMembersBindings) {
            getBindings.add(repository);
        }

        @Override
        public GetTrendingIconsInteractor get() {
            return module.produceGetTrendingIconsInteractor(repository.get());
        }
    }

    /**
     * Builds a new GetMyIconsInteractor for each injection, over IconsRepository.
     */
    public static final class ProduceGetMyIconsInteractorProvidesAdapter extends Binding<GetMyIconsInteractor>
            implements Provider<GetMyIconsInteractor> {
        private final IconsModule module;
        private Binding<IconsRepository> repository;

        public ProduceGetMyIconsInteractorProvidesAdapter(IconsModule module) {
            super("com.valravex.app.icons.interactors.GetMyIconsInteractor", null, false, "com.valravex.app.icons.IconsModule.produceGetMyIconsInteractor()");
            this.module = module;
            setLibrary(true);
        }

        @Override
        @SuppressWarnings("unchecked")
        public void attach(Linker linker) {
            repository = (Binding<IconsRepository>) linker.requestBinding("com.valravex.app.icons.domain.persistence.IconsRepository", IconsModule.class, getClass().getClassLoader());
        }

        @Override
        public void getDependencies(Set<Binding<?>> getBindings, Set<Binding<?>> injectMembersBindings) {
            getBindings.add(repository);
        }

        @Override
        public GetMyIconsInteractor get() {
            return module.produceGetMyIconsInteractor(repository.get());
        }
    }

    /**
     * Builds a new GetPublicIconsInteractor for each injection, over IconsRepository.
     */
    public static final class ProduceGetPublicIconsInteractorProvidesAdapter extends Binding<GetPublicIconsInteractor>
            implements Provider<GetPublicIconsInteractor> {
        private final IconsModule module;
        private Binding<IconsRepository> repository;

        public ProduceGetPublicIconsInteractorProvidesAdapter(IconsModule module) {
            super("com.valravex.app.icons.interactors.GetPublicIconsInteractor", null, false, "com.valravex.app.icons.IconsModule.produceGetPublicIconsInteractor()");
            this.module = module;
            setLibrary(true);
        }

        @Override
        @SuppressWarnings("unchecked")
        public void attach(Linker linker) {
            repository = (Binding<IconsRepository>) linker.requestBinding("com.valravex.app.icons.domain.persistence.IconsRepository", IconsModule.class, getClass().getClassLoader());
        }

        @Override
        public void getDependencies(Set<Binding<?>> getBindings, Set<Binding<?>> injectMembersBindings) {
            getBindings.add(repository);
        }

        @Override
        public GetPublicIconsInteractor get() {
            return module.produceGetPublicIconsInteractor(repository.get());
        }
    }

    /**
     * Builds a new PreloadBasicIconsInteractor for each injection. It receives the same
     * IconsRepository instance as the other list interactors, so state kept in that repository is
     * common to all of them.
     */
    public static final class ProducePreloadBasicIconsInteractorProvidesAdapter extends Binding<PreloadBasicIconsInteractor>
            implements Provider<PreloadBasicIconsInteractor> {
        private final IconsModule module;
        private Binding<IconsRepository> repository;

        public ProducePreloadBasicIconsInteractorProvidesAdapter(IconsModule module) {
            super("com.valravex.app.icons.interactors.PreloadBasicIconsInteractor", null, false, "com.valravex.app.icons.IconsModule.producePreloadBasicIconsInteractor()");
            this.module = module;
            setLibrary(true);
        }

        @Override
        @SuppressWarnings("unchecked")
        public void attach(Linker linker) {
            repository = (Binding<IconsRepository>) linker.requestBinding("com.valravex.app.icons.domain.persistence.IconsRepository", IconsModule.class, getClass().getClassLoader());
        }

        @Override
        public void getDependencies(Set<Binding<?>> getBindings, Set<Binding<?>> injectMembersBindings) {
            getBindings.add(repository);
        }

        @Override
        public PreloadBasicIconsInteractor get() {
            return module.producePreloadBasicIconsInteractor(repository.get());
        }
    }

    /**
     * Builds a new FindIconInteractor for each injection, over IconsRepository.
     */
    public static final class ProduceFindIconInteractorProvidesAdapter extends Binding<FindIconInteractor>
            implements Provider<FindIconInteractor> {
        private final IconsModule module;
        private Binding<IconsRepository> repository;

        public ProduceFindIconInteractorProvidesAdapter(IconsModule module) {
            super("com.valravex.app.icons.interactors.FindIconInteractor", null, false, "com.valravex.app.icons.IconsModule.produceFindIconInteractor()");
            this.module = module;
            setLibrary(true);
        }

        @Override
        @SuppressWarnings("unchecked")
        public void attach(Linker linker) {
            repository = (Binding<IconsRepository>) linker.requestBinding("com.valravex.app.icons.domain.persistence.IconsRepository", IconsModule.class, getClass().getClassLoader());
        }

        @Override
        public void getDependencies(Set<Binding<?>> getBindings, Set<Binding<?>> injectMembersBindings) {
            getBindings.add(repository);
        }

        @Override
        public FindIconInteractor get() {
            return module.produceFindIconInteractor(repository.get());
        }
    }

    /**
     * LanguageProvider has no dependencies, and within this map only LanguageManager requests it.
     */
    public static final class ProduceLanguageProviderProvidesAdapter extends Binding<LanguageProvider>
            implements Provider<LanguageProvider> {
        private final IconsModule module;

        public ProduceLanguageProviderProvidesAdapter(IconsModule module) {
            super("com.valravex.app.icons.framework.LanguageProvider", null, true, "com.valravex.app.icons.IconsModule.produceLanguageProvider()");
            this.module = module;
            setLibrary(true);
        }

        @Override
        public LanguageProvider get() {
            return module.produceLanguageProvider();
        }
    }

    /**
     * Singleton LanguageManager wrapping the provider. Both repositories receive this one instance
     * through their languageManager fields.
     */
    public static final class ProduceLanguageManagerProvidesAdapter extends Binding<LanguageManager>
            implements Provider<LanguageManager> {
        private final IconsModule module;
        private Binding<LanguageProvider> provider;

        public ProduceLanguageManagerProvidesAdapter(IconsModule module) {
            super("com.valravex.app.icons.domain.persistence.LanguageManager", null, true, "com.valravex.app.icons.IconsModule.produceLanguageManager()");
            this.module = module;
            setLibrary(true);
        }

        @Override
        @SuppressWarnings("unchecked")
        public void attach(Linker linker) {
            provider = (Binding<LanguageProvider>) linker.requestBinding("com.valravex.app.icons.framework.LanguageProvider", IconsModule.class, getClass().getClassLoader());
        }

        @Override
        public void getDependencies(Set<Binding<?>> getBindings, Set<Binding<?>> injectMembersBindings) {
            getBindings.add(provider);
        }

        @Override
        public LanguageManager get() {
            return module.produceLanguageManager(provider.get());
        }
    }

    /**
     * Has no dependencies in the graph. The module hands back the process-wide static IconsServer,
     * so code calling IconsModule.getInstanceIconsServer() directly sees the same object as
     * injected code.
     */
    public static final class ProduceIconServerProvidesAdapter extends Binding<IconsServer>
            implements Provider<IconsServer> {
        private final IconsModule module;

        public ProduceIconServerProvidesAdapter(IconsModule module) {
            super("com.valravex.app.icons.framework.server.IconsServer", null, true, "com.valravex.app.icons.IconsModule.produceIconServer()");
            this.module = module;
            setLibrary(true);
        }

        @Override
        public IconsServer get() {
            return module.produceIconServer();
        }
    }

    /**
     * Needs the server and ImagesCache. Resolving it also pulls in the memory and disk cache
     * bindings, through ImagesCache.
     */
    public static final class ProduceIconImageLoaderProvidesAdapter extends Binding<IconImageLoader>
            implements Provider<IconImageLoader> {
        private final IconsModule module;
        private Binding<IconsServer> iconsServer;
        private Binding<ImagesCache> imagesCache;

        public ProduceIconImageLoaderProvidesAdapter(IconsModule module) {
            super("com.valravex.app.icons.domain.images.IconImageLoader", null, true, "com.valravex.app.icons.IconsModule.produceIconImageLoader()");
            this.module = module;
            setLibrary(true);
        }

        @Override
        @SuppressWarnings("unchecked")
        public void attach(Linker linker) {
            iconsServer = (Binding<IconsServer>) linker.requestBinding("com.valravex.app.icons.framework.server.IconsServer", IconsModule.class, getClass().getClassLoader());
            imagesCache = (Binding<ImagesCache>) linker.requestBinding("com.valravex.app.icons.framework.cache.ImagesCache", IconsModule.class, getClass().getClassLoader());
        }

        @Override
        public void getDependencies(Set<Binding<?>> getBindings, Set<Binding<?>> injectMembersBindings) {
            getBindings.add(iconsServer);
            getBindings.add(imagesCache);
        }

        @Override
        public IconImageLoader get() {
            return module.produceIconImageLoader(iconsServer.get(), imagesCache.get());
        }
    }

    /**
     * Joins IconsRepository with IconImageLoader, which is held in the field named localizer.
     */
    public static final class ProduceIconImageProviderProvidesAdapter extends Binding<IconImageProvider>
            implements Provider<IconImageProvider> {
        private final IconsModule module;
        private Binding<IconsRepository> repository;
        private Binding<IconImageLoader> localizer;

        public ProduceIconImageProviderProvidesAdapter(IconsModule module) {
            super("com.valravex.app.icons.domain.images.IconImageProvider", null, true, "com.valravex.app.icons.IconsModule.produceIconImageProvider()");
            this.module = module;
            setLibrary(true);
        }

        @Override
        @SuppressWarnings("unchecked")
        public void attach(Linker linker) {
            repository = (Binding<IconsRepository>) linker.requestBinding("com.valravex.app.icons.domain.persistence.IconsRepository", IconsModule.class, getClass().getClassLoader());
            localizer = (Binding<IconImageLoader>) linker.requestBinding("com.valravex.app.icons.domain.images.IconImageLoader", IconsModule.class, getClass().getClassLoader());
        }

        @Override
        public void getDependencies(Set<Binding<?>> getBindings, Set<Binding<?>> injectMembersBindings) {
            getBindings.add(repository);
            getBindings.add(localizer);
        }

        @Override
        public IconImageProvider get() {
            return module.produceIconImageProvider(repository.get(), localizer.get());
        }
    }

    /**
     * Unlike the other interactors this binding is a singleton (third argument true), so every
     * injection point shares one LoadIconImageInteractor.
     */
    public static final class ProduceLoadIconImageInteractorProvidesAdapter extends Binding<LoadIconImageInteractor>
            implements Provider<LoadIconImageInteractor> {
        private final IconsModule module;
        private Binding<IconImageProvider> provider;

        public ProduceLoadIconImageInteractorProvidesAdapter(IconsModule module) {
            super("com.valravex.app.icons.interactors.LoadIconImageInteractor", null, true, "com.valravex.app.icons.IconsModule.produceLoadIconImageInteractor()");
            this.module = module;
            setLibrary(true);
        }

        @Override
        @SuppressWarnings("unchecked")
        public void attach(Linker linker) {
            // The first get resolves the whole image chain: IconImageProvider needs
            // IconsRepository and IconImageLoader, the loader needs IconsServer and ImagesCache,
            // and the cache needs WeakMemoryCache and DiskCache.
            provider = (Binding<IconImageProvider>) linker.requestBinding("com.valravex.app.icons.domain.images.IconImageProvider", IconsModule.class, getClass().getClassLoader());
        }

        @Override
        public void getDependencies(Set<Binding<?>> getBindings, Set<Binding<?>> injectMembersBindings) {
            getBindings.add(provider);
        }

        @Override
        public LoadIconImageInteractor get() {
            return module.produceLoadIconImageInteractor(provider.get());
        }
    }

    /**
     * Singleton memory cache; the module returns a CustomWeakMemoryCache under the library's
     * WeakMemoryCache type.
     */
    public static final class ProduceWeakMemoryCacheProvidesAdapter extends Binding<WeakMemoryCache>
            implements Provider<WeakMemoryCache> {
        private final IconsModule module;

        public ProduceWeakMemoryCacheProvidesAdapter(IconsModule module) {
            super("com.nostra13.universalimageloader.cache.memory.impl.WeakMemoryCache", null, true, "com.valravex.app.icons.IconsModule.produceWeakMemoryCache()");
            this.module = module;
            setLibrary(true);
        }

        @Override
        public WeakMemoryCache get() {
            return module.produceWeakMemoryCache();
        }
    }

    /**
     * Singleton disk cache bound to the DiskCache interface.
     */
    public static final class ProduceLimitedDiscCacheProvidesAdapter extends Binding<DiskCache>
            implements Provider<DiskCache> {
        private final IconsModule module;

        public ProduceLimitedDiscCacheProvidesAdapter(IconsModule module) {
            super("com.nostra13.universalimageloader.cache.disc.DiskCache", null, true, "com.valravex.app.icons.IconsModule.produceLimitedDiscCache()");
            this.module = module;
            setLibrary(true);
        }

        @Override
        public DiskCache get() {
            // Inside the module method the directory comes from
            // ContextManager.get().getCacheDir(), evaluated on this first call and not when the
            // graph is built.
            return module.produceLimitedDiscCache();
        }
    }
}
