/*
 * Declares the icon feature's object graph for Dagger 1. Each @Provides method builds one
 * implementation from its parameters, and the graph supplies those parameters from other methods
 * here. Storage, language, cache, server and repository objects are scoped @Singleton, while most
 * interactors are created for each request. The IconsServer and the ImagesCache are also kept in
 * static fields, so code without the graph can reach them through static getters; the cache getter
 * returns null until a graph has produced the cache once.
 */
package com.valravex.app.icons;

import com.valravex.app.adapters.ContactListAdapter;
import com.valravex.app.adapters.UserListAdapter;
import com.valravex.app.icons.domain.images.IconImageLoader;
import com.valravex.app.icons.domain.images.IconImageLoaderImpl;
import com.valravex.app.icons.domain.images.IconImageProvider;
import com.valravex.app.icons.domain.images.IconImageProviderImpl;
import com.valravex.app.icons.domain.persistence.BasicIconsLocalLoader;
import com.valravex.app.icons.domain.persistence.BasicIconsLocalLoaderImp;
import com.valravex.app.icons.domain.persistence.IconsDAO;
import com.valravex.app.icons.domain.persistence.IconsDAOImpl;
import com.valravex.app.icons.domain.persistence.IconsRepository;
import com.valravex.app.icons.domain.persistence.IconsRepositoryImp;
import com.valravex.app.icons.domain.persistence.LanguageManager;
import com.valravex.app.icons.domain.persistence.SuggestedIconRepository;
import com.valravex.app.icons.domain.persistence.SuggestedIconRepositoryImp;
import com.valravex.app.icons.framework.LanguageProvider;
import com.valravex.app.icons.framework.LanguageProviderImpl;
import com.valravex.app.icons.framework.SharePrivateIcons;
import com.valravex.app.icons.framework.cache.ImagesCache;
import com.valravex.app.icons.framework.cache.ImagesCacheImpl;
import com.valravex.app.icons.framework.cache.SuggestCache;
import com.valravex.app.icons.framework.images.LocalIcons;
import com.valravex.app.icons.framework.images.LocalIconsImp;
import com.valravex.app.icons.framework.persistence.IconsDataSource;
import com.valravex.app.icons.framework.persistence.IconsDataSourceFastImp;
import com.valravex.app.icons.framework.persistence.IconsDataSourceImp;
import com.valravex.app.icons.framework.persistence.KeywordsDataSource;
import com.valravex.app.icons.framework.persistence.KeywordsDataSourceFastImp;
import com.valravex.app.icons.framework.persistence.KeywordsDataSourceImp;
import com.valravex.app.icons.framework.server.IconsServer;
import com.valravex.app.icons.framework.server.IconsServerImpl;
import com.valravex.app.icons.interactors.FindIconInteractor;
import com.valravex.app.icons.interactors.FindIconInteractorImpl;
import com.valravex.app.icons.interactors.GetBasicIconsInteractor;
import com.valravex.app.icons.interactors.GetBasicIconsInteractorImpl;
import com.valravex.app.icons.interactors.GetMyIconsInteractor;
import com.valravex.app.icons.interactors.GetMyIconsInteractorImpl;
import com.valravex.app.icons.interactors.GetPublicIconsInteractor;
import com.valravex.app.icons.interactors.GetPublicIconsInteractorImpl;
import com.valravex.app.icons.interactors.GetRecentIconsInteractor;
import com.valravex.app.icons.interactors.GetRecentIconsInteractorImpl;
import com.valravex.app.icons.interactors.GetSoundIconsInteractor;
import com.valravex.app.icons.interactors.GetSoundIconsInteractorImpl;
import com.valravex.app.icons.interactors.GetSuggestedIconsInteractor;
import com.valravex.app.icons.interactors.GetSuggestedIconsInteractorImpl;
import com.valravex.app.icons.interactors.GetTrendingIconsInteractor;
import com.valravex.app.icons.interactors.GetTrendingIconsInteractorImpl;
import com.valravex.app.icons.interactors.LoadIconImageInteractor;
import com.valravex.app.icons.interactors.LoadIconImageInteractorImpl;
import com.valravex.app.icons.interactors.PreloadBasicIconsInteractor;
import com.valravex.app.icons.interactors.PreloadBasicIconsInteractorImpl;
import com.valravex.app.images.CustomLimitedDiscCache;
import com.valravex.app.images.CustomWeakMemoryCache;
import com.valravex.app.ui.App;
import com.valravex.app.ui.chats.IconsSuggestBarView;
import com.valravex.app.ui.chats.MainActivity;
import com.valravex.app.ui.chats.MessageSpanGenerator;
import com.valravex.app.ui.chats.keyboard.BasicIconsPageFragment;
import com.valravex.app.ui.chats.keyboard.MyIconsPageFragment;
import com.valravex.app.ui.chats.keyboard.PublicIconsPageFragment;
import com.valravex.app.ui.chats.keyboard.RecentIconsPageFragment;
import com.valravex.app.ui.chats.keyboard.SoundIconsPageFragment;
import com.valravex.app.ui.chats.keyboard.TrendingIconsPageFragment;
import com.valravex.app.ui.gallery.DetailBasicIconFragmentDialog;
import com.valravex.app.ui.gallery.DetailServerIconFragmentDialog;
import com.valravex.app.ui.gallery.RotatingView;
import com.valravex.app.ui.gallery.v2.BaseIconFragmentDialog;
import com.valravex.app.ui.gallery.v2.BasicIconFragmentDialog;
import com.valravex.app.ui.gallery.v2.BussinessIconFragmentDialog;
import com.valravex.app.ui.profile.ProfileFragment;
import com.valravex.app.ui.tutorial.TutorialFirstActivity;
import com.valravex.app.ui.tutorial.TutorialSecondActivity;
import com.torravio.android.utils.state.ContextManager;
import com.nostra13.universalimageloader.cache.disc.DiskCache;
import com.nostra13.universalimageloader.cache.memory.impl.WeakMemoryCache;

import dagger.Provides;

import javax.inject.Singleton;

/**
 * The injects list names the classes this module may fill by field injection, including the two
 * fast data source implementations. library = true lets the graph hold bindings that none of those
 * classes uses without failing validation.
 */
@dagger.Module(
        injects = { BasicIconsPageFragment.class, RotatingView.class,
                SoundIconsPageFragment.class,
                TrendingIconsPageFragment.class, RecentIconsPageFragment.class,
                MyIconsPageFragment.class, App.class,
                PublicIconsPageFragment.class, TutorialFirstActivity.class,
                TutorialSecondActivity.class, TutorialSecondActivity.class,
                DetailBasicIconFragmentDialog.class,
                MainActivity.class, ProfileFragment.class, UserListAdapter.class,
                ContactListAdapter.class, MessageSpanGenerator.class,
                IconsSuggestBarView.class, DetailServerIconFragmentDialog.class,
                SharePrivateIcons.class, BaseIconFragmentDialog.class,
                BasicIconFragmentDialog.class, BussinessIconFragmentDialog.class
                , IconsDataSourceFastImp.class, KeywordsDataSourceFastImp.class
        },
        library = true)

public class IconsModule {


    // Name passed to LocalIconsImp when the graph first needs LocalIcons.
    private static final String BASIC_ICONS_LOCAL_FILE = "basic_icons.json";
    // Set lazily by getInstanceIconsServer and shared by the graph binding and static callers.
    // Being static, it lives for the whole process, across graphs.
    private static IconsServer mInstanceIconsServer = null;
    // Set by the first produceImagesCache call and null before that.
    private static ImagesCache mInstanceImagesCache = null;

    // Public, so code outside the graph can build an IconsDataSourceImp. Each call returns a new
    // object, whereas the graph's produceIconsDataSource result is scoped @Singleton.
    public static IconsDataSource newIconDataSource() {
        return new IconsDataSourceImp();

    }

    // Same for KeywordsDataSourceImp; produceKeywordsDataSource delegates here.
    public static KeywordsDataSource newKeywordsDataSource() {
        return new KeywordsDataSourceImp();
    }

    @Provides
    @Singleton
    public LocalIcons produceLocalIconsLoader() {
        return new LocalIconsImp(BASIC_ICONS_LOCAL_FILE);
    }

    @Provides
    @Singleton
    public SuggestCache produceSuggestCache() {
        return new SuggestCache();
    }

    @Provides
    @Singleton
    public BasicIconsLocalLoader produceBasicIconsLocalLoader(
            LocalIcons loader) {
        return new BasicIconsLocalLoaderImp(loader);
    }

    // One repository per graph, built from the loader, DAO and language manager singletons. Most
    // interactors below take it as their only argument.
    @Provides
    @Singleton
    public IconsRepository produceIconsRepository(BasicIconsLocalLoader loader, IconsDAO dataSource, LanguageManager languageManager) {
        return new IconsRepositoryImp(loader, dataSource, languageManager);
    }

    // Shares the loader, DAO and language manager with IconsRepository and adds SuggestCache.
    @Provides
    @Singleton
    public SuggestedIconRepository produceSuggestedIconRepository(BasicIconsLocalLoader loader, IconsDAO dataSource, LanguageManager languageManager, SuggestCache suggestCache) {
        return new SuggestedIconRepositoryImp(loader, dataSource, languageManager, suggestCache);
    }


    @Provides
    @Singleton
    public ImagesCache produceImagesCache(WeakMemoryCache memoryCache, DiskCache diskCache) {
        // Delegates to the static helper. If an earlier call, from this or another graph, already
        // created the cache, these two arguments are not used and the earlier instance comes back.
        return getImagesCache(memoryCache, diskCache);
    }

    @Provides
    @Singleton
    public IconsDataSource produceIconsDataSource() {
        return newIconDataSource();
    }

    @Provides
    @Singleton
    public KeywordsDataSource produceKeywordsDataSource() {
        return newKeywordsDataSource();
    }

    @Provides
    @Singleton
    public IconsDAO produceIconsDAO(IconsDataSource iconsDs, KeywordsDataSource keywordsDs) {
        return new IconsDAOImpl(iconsDs, keywordsDs);
    }

    // No @Singleton here, so each injection gets a new interactor wrapping the shared repository.
    // The same holds for every interactor down to produceFindIconInteractor.
    @Provides
    GetRecentIconsInteractor produceGetRecentIconsInteractor(IconsRepository repository) {
        return new GetRecentIconsInteractorImpl(repository);
    }

    // The only interactor that combines IconsServer with the suggested-icon repository.
    @Provides
    GetSuggestedIconsInteractor produceGetSuggestedIconsInteractor(IconsServer iconsServer, SuggestedIconRepository repository) {
        return new GetSuggestedIconsInteractorImpl(iconsServer, repository);
    }

    @Provides
    GetBasicIconsInteractor produceGetBasicIconsInteractor(IconsRepository repository) {
        return new GetBasicIconsInteractorImpl(repository);
    }

    @Provides
    GetSoundIconsInteractor produceGetSoundIconsInteractor(IconsRepository repository) {
        return new GetSoundIconsInteractorImpl(repository);
    }

    @Provides
    GetTrendingIconsInteractor produceGetTrendingIconsInteractor(IconsRepository repository) {
        return new GetTrendingIconsInteractorImpl(repository);
    }

    @Provides
    GetMyIconsInteractor produceGetMyIconsInteractor(IconsRepository repository) {
        return new GetMyIconsInteractorImpl(repository);
    }

    @Provides
    GetPublicIconsInteractor produceGetPublicIconsInteractor(IconsRepository repository) {
        return new GetPublicIconsInteractorImpl(repository);
    }

    @Provides
    PreloadBasicIconsInteractor producePreloadBasicIconsInteractor(
            IconsRepository repository) {
        return new PreloadBasicIconsInteractorImpl(repository);
    }

    @Provides
    FindIconInteractor produceFindIconInteractor(IconsRepository repository) {
        return new FindIconInteractorImpl(repository);
    }

    @Provides
    @Singleton
    LanguageProvider produceLanguageProvider() {
        return new LanguageProviderImpl();
    }

    @Provides
    @Singleton
    LanguageManager produceLanguageManager(LanguageProvider provider) {
        // LanguageManager is a concrete class, built directly around the provider.
        return new LanguageManager(provider);
    }

    // The first caller, whether the graph or direct code, creates the IconsServerImpl, and later
    // calls return that same object.
    public static IconsServer getInstanceIconsServer() {
        if (mInstanceIconsServer == null) {
            mInstanceIconsServer = new IconsServerImpl();
        }

        return mInstanceIconsServer;
    }

    // Returns the cache made by produceImagesCache, or null if no graph has produced one yet;
    // callers that run before injection must handle null.
    public static ImagesCache getImagesCache() {
        return mInstanceImagesCache;
    }

    // The first call stores a new ImagesCacheImpl and later calls return it regardless of their
    // arguments. Example: a second graph calling with fresh caches still gets the first graph's
    // instance.
    private static ImagesCache getImagesCache(WeakMemoryCache memoryCache, DiskCache diskCache) {
        if (mInstanceImagesCache == null) {
            mInstanceImagesCache = new ImagesCacheImpl(memoryCache, diskCache);
        }

        return mInstanceImagesCache;
    }


    @Provides
    @Singleton
    IconsServer produceIconServer() {
        // Binds the static instance into the graph, so injected and static users share one server.
        return getInstanceIconsServer();
    }


    @Provides
    @Singleton
    IconImageLoader produceIconImageLoader(IconsServer iconsServer,
                                           ImagesCache imagesCache) {
        return new IconImageLoaderImpl(iconsServer, imagesCache);
    }

    @Provides
    @Singleton
    IconImageProvider produceIconImageProvider(IconsRepository repository,
                                               IconImageLoader localizer) {
        return new IconImageProviderImpl(repository, localizer);
    }

    // The one interactor scoped @Singleton, so all injection points share it.
    @Provides
    @Singleton
    LoadIconImageInteractor produceLoadIconImageInteractor(IconImageProvider provider) {
        return new LoadIconImageInteractorImpl(provider);
    }

    @Provides
    @Singleton
    WeakMemoryCache produceWeakMemoryCache() {
        // Bound as the library's WeakMemoryCache type, while the object is the app's
        // CustomWeakMemoryCache.
        return new CustomWeakMemoryCache();
    }

    @Provides
    @Singleton
    DiskCache produceLimitedDiscCache() {
        // The limit argument is 40 * 1024 * 1024 = 41,943,040. getCacheDir() is called on the
        // result of ContextManager.get() at the moment the disk cache is first requested.
        return new CustomLimitedDiscCache(ContextManager.get().getCacheDir(), 40 * 1024 * 1024);
    }


}
