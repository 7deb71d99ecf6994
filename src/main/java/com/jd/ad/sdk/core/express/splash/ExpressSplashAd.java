/*
 * Builds a splash ad view and runs its life cycle in one of two ways: a dynamic view built by
 * ImageLoader from an animation template, or an inflated fallback layout with an image, a skip
 * countdown and a configurable click area. createView chooses the path, and render sizes the view
 * set through setAdView. render then either registers the dynamic attach listener or wires the
 * skip view, click area and image download. Clicks from both paths end in performClick, which
 * opens a deep link or click URL and reports it, and ExposureHelper callbacks are forwarded to the
 * SplashAd.Listener. buildAdHtml retimes the template around a five-second countdown, and the
 * pendingRender and attached flags let onAdExposed fire once both onAdReady and
 * registerAttachListener have run.
 */
package com.jd.ad.sdk.core.express.splash;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.heytap.msp.mobad.api.R;
import com.jd.ad.sdk.base.ExpressAdBase;
import com.jd.ad.sdk.cache.CacheStrategy;
import com.jd.ad.sdk.config.ConfigCenter;
import com.jd.ad.sdk.data.AdConfig;
import com.jd.ad.sdk.data.AdData;
import com.jd.ad.sdk.data.AdMarkup;
import com.jd.ad.sdk.data.ImageInfo;
import com.jd.ad.sdk.dynamic.AdKeys;
import com.jd.ad.sdk.dynamic.ClickListener;
import com.jd.ad.sdk.dynamic.ImageLoader;
import com.jd.ad.sdk.event.AdEvents;
import com.jd.ad.sdk.exposure.ExposureHelper;
import com.jd.ad.sdk.image.ImageManager;
import com.jd.ad.sdk.image.ImageRequest;
import com.jd.ad.sdk.model.AdParams;
import com.jd.ad.sdk.model.ExposureInfo;
import com.jd.ad.sdk.report.ErrorReporter;
import com.jd.ad.sdk.strings.TextBuilder;
import com.jd.ad.sdk.target.ImageTarget;
import com.jd.ad.sdk.thread.ThreadUtils;
import com.jd.ad.sdk.transition.Transition;
import com.jd.ad.sdk.util.DeepLinkOpener;
import com.jd.ad.sdk.util.Logger;
import com.jd.ad.sdk.util.MainThread;
import com.jd.ad.sdk.util.NetUtils;
import com.jd.ad.sdk.util.SizeUtils;

import h.b.a;
import h.b.c_2;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Objects;

/**
 * 开屏广告回调，提供了开屏广告展示的各种生命周期.
 */
public class ExpressSplashAd extends ExpressAdBase implements SplashAd, ImageLoader.Callback {

    /**
     * Receives every life-cycle callback; each notify method checks it for null, so an ad without
     * a listener runs silently.
     */
    public SplashAd.Listener listener;
    public AdParams params;
    public View adView;
    public View clickView;
    /**
     * Tracks visibility of the ad view once trackAdShow binds it; reportClick and onAdClick cancel
     * it before notifying.
     */
    public ExposureHelper exposureHelper = new ExposureHelper();
    /**
     * Holds the ordinal of the ClickAreaType chosen in setupClickArea; ordinals 1 to 4 equal the
     * codes read in getAreaType.
     */
    public int clickAreaType;
    /**
     * Filled by preloadImage when its download succeeds; loadImage then shows it without a request
     * and exposes at once.
     */
    public Drawable cachedDrawable;
    /**
     * Seconds of the closing countdown; longer durations shift layers in buildAdHtml, while
     * durations up to it hide LAYER_OUT in buildExpressView.
     */
    public int countDownSeconds = 5;
    /**
     * Set by onAdReady; together with attached it gates tryShowAd, so onAdExposed fires only after
     * both events, in either order.
     */
    public boolean pendingRender = false;
    public boolean attached = false;

    public ExpressSplashAd(AdData adData, AdParams adParams) {
        super(adData);
        this.params = adParams;
    }

    /**
     * Cancels exposure tracking before telling the listener, and passes its three ints on in order
     * after the ad view and the constant 1.
     */
    public void reportClick(int clickId, int x, int y) {
        exposureHelper.cancel();
        if (null != listener) {
            listener.onAction(getAdView(), 1, clickId, x, y);
        }
    }

    public void onAdError(int statusCode, String message) {
        if (null != listener) {
            listener.onError(statusCode, message);
        }
    }

    @Override
    public void setAdView(View adView) {
        this.adView = adView;
    }

    @Override
    public void setListener(SplashAd.Listener listener) {
        this.listener = listener;
    }

    /**
     * Adapter for the ExposureHelper callbacks in trackAdShow, adding the constant 1 before
     * forwarding.
     */
    public void onExposure(View view, boolean exposure, ExposureInfo info, int result) {
        if (null != listener) {
            listener.onExposure(view, 1, exposure, info, result);
        }
    }

    @Override
    public View getAdView() {
        return adView;
    }

    /**
     * Returns the dynamic ImageLoader view, or null when the image URL is empty or any step
     * throws; createView then inflates the fallback layout instead.
     */
    public View buildExpressView(Context context) {
        View adView = null;
        try {
            String imageUrl = params.getImage().getUrl();
            if (TextUtils.isEmpty(imageUrl)) {
                return adView;
            }
            int width = SizeUtils.dp2px(context, getParams().getWidth());
            int height = SizeUtils.dp2px(context, getParams().getHeight());
            List<String> nameKeys = new ArrayList<>(
                    Arrays.asList(
                            AdKeys.LAYER_IN,
                            AdKeys.CLICK_AREA_KEY,
                            AdKeys.NAME_KEY_3,
                            AdKeys.LAYER_OUT
                    )
            );

            List<String> animations = new ArrayList<>(
                    Arrays.asList(
                            AdKeys.ANIMATION_DEFAULT,
                            AdKeys.ANIMATION_KEY_2,
                            AdKeys.ANIMATION_SHAKE,
                            AdKeys.ANIMATION_SLIDE_UP
                    )
            );
            List<String> hiddenKeys = new ArrayList<>();
            // With a duration of 5 or less the outer layer is hidden, since buildAdHtml only
            // retimes it for durations above countDownSeconds.
            if (params.getDuration() <= countDownSeconds) {
                hiddenKeys.add(AdKeys.LAYER_OUT);
            }

            ImageLoader loader = new ImageLoader.Builder()
                    .setWidth(width)
                    .setHeight(height)
                    .setNameKeys(nameKeys)
                    .setAnimationKeys(animations)
                    .setHiddenKeys(hiddenKeys)
                    .setHtml(imageUrl)
                    .setCallback(ExpressSplashAd.this)
                    .build(context);
            // Errors from building the loader are kept on it rather than thrown, so they are
            // rethrown here to reach handleError and leave the result null.
            Exception exception = loader.getLoadImagesException();
            if (null != exception) {
                throw exception;
            }
            // Time is recorded only after a successful build; configureInteraction runs before the
            // loader is published through setImageLoader, so an exception there also yields null.
            getParams().recordTime(System.currentTimeMillis());
            configureInteraction(context, loader);
            adView = loader;
            setImageLoader(loader);
        } catch (Throwable t) {
            handleError(t);
        }
        return adView;
    }

    // 广告准备完成
    @Override
    public void onAdReady(Context context) {
        // Reports the dynamic source, then marks the render as pending; if registerAttachListener
        // has already run, tryShowAd exposes now, otherwise exposure waits for it.
        getParams().report(AdEvents.Source.DYNAMIC.getCode());
        pendingRender = true;
        tryShowAd();
    }

    /**
     * 触发广告曝光.
     */
    public void onAdExposed(View view) {
        if (null != listener) {
            listener.onExposed(view);
        }
    }

    /**
     * 构建并填充交互数据.
     */
    public final void configureInteraction(Context context, ImageLoader imageLoader) throws Exception {
        // The common click area goes straight to onAdClick, without the navigation in
        // performClick.
        String commonArea = AdKeys.CLICK_AREA_KEY;
        imageLoader.bindClick(commonArea, new ClickListener(commonArea) {
            @Override
            public void onClick(View v) {
                onAdClick(v);
            }
        }, context);

        // Picks the animation key by comparing the loader's type with AnimationType ordinals; an
        // unmatched type keeps ANIMATION_DEFAULT, and reordering that enum changes which key is
        // bound.
        int type = imageLoader.getAdAnimationType();
        String animKey = AdKeys.ANIMATION_DEFAULT;
        if (type == ImageLoader.AnimationType.STATIC_FULL_SCREEN_CLICK.ordinal()) { // 静态全屏
            animKey = AdKeys.ANIMATION_STATIC_FULL_SCREEN;
        }

        if (type == ImageLoader.AnimationType.SLIDE_UP.ordinal()) { // 底部上滑
            animKey = AdKeys.ANIMATION_SLIDE_UP;
        }
        if (type == ImageLoader.AnimationType.SHAKE.ordinal()) { // 摇一摇
            animKey = AdKeys.ANIMATION_SHAKE;
        }

        final int animationType = type;
        // The animation trigger reports the dynamic source and goes through performClick with the
        // loader's type and the listener's click type.
        imageLoader.bindAnimation(animKey, new ClickListener(animKey) {
            @Override
            public void onClick(View view) {
                int clickId = getClickType();
                getParams().report(AdEvents.Source.DYNAMIC.getCode());
                performClick(context, animationType, clickId);
            }
        }, context);
    }

    /**
     * 广告点击事件处理入口.
     */
    public final void performClick(Context context, int interactType, int clickId) {
        // Only an open type of "1" leads to navigation. With valid params and a deep link, the
        // deep link is tried first and the click URL opened only if that fails; p becomes 1 only
        // when the deep link opened. Example: open type "1" and a deep link the device cannot
        // handle, so openUrl gets the click URL and p stays 0.
        AdMarkup adm = getAdMarkup(getAdData());
        int p = 0;
        // 外露的deeplink
        if (getParams() != null && getParams().isValid()
                && adm != null && "1".equals(adm.getOpenType())
                && !TextUtils.isEmpty(adm.getDeepLink())) {
            String deeplink = formatUrl(adm.getDeepLink());

            String clickUrl = formatUrl(adm.getClickUrl());

            if (DeepLinkOpener.tryOpen(context, deeplink)) {
                p = 1;
            } else {
                DeepLinkOpener.openUrl(context, clickUrl);
            }
        }else if (adm != null && "1".equals(adm.getOpenType())
                && !TextUtils.isEmpty(adm.getClickUrl())) {
            String clickUrl = formatUrl(adm.getClickUrl());
            DeepLinkOpener.openUrl(context, clickUrl);
        } else {
            // Nothing was opened, so no click is reported and exposure tracking keeps running.
            return;
        }

        reportClick(p, interactType, clickId);
    }


    /**
     * 绑定点击监听器.
     */
    public final void bindClickListener(final Context context, View clickView, final View adView) {
        // The third parameter shadows the adView field; callers pass the skip view, whose pending
        // callbacks are removed before the click is handled with interaction type 0.
        clickView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                getParams().report(AdEvents.Source.EXPRESS.getCode());
                adView.removeCallbacks(null);
                performClick(context, 0, AdEvents.Action.CLICK.ordinal());
            }
        });
    }

    public final void setupClickArea(final Context context, View rootView, View skipView, ImageView imageView) {
        // Sets the fallback layout's click behaviour by area type; each branch records which view
        // takes clicks and which overlay, if any, is shown.
        FrameLayout clickAreaContainer = rootView.findViewById(R.id.jad_splash_click_area_container);
        LayoutInflater inflater = LayoutInflater.from(context);
        ClickAreaType areaType = getAreaType();
        Logger.log("areaType:" + areaType);
        switch (areaType) {
            case NORMAL:
                // NORMAL shows no overlay, and the whole root takes clicks.
                clickAreaContainer.setVisibility(View.GONE);
                bindClickListener(context, rootView, skipView);
                clickView = rootView;
                areaType = ClickAreaType.NORMAL;
                break;
            // DEFAULT falls through into ONLY_TEXT_CLICK, so an ad with no code and no config
            // lands here; the image swallows all touches and only the inflated overlay is
            // clickable.
            default:
            case ONLY_TEXT_CLICK:
                View typeView = inflater.inflate(R.layout.jad_splash_click_area_type2, null);
                imageView.setOnTouchListener(new View.OnTouchListener() {
                    @Override
                    public boolean onTouch(View v, MotionEvent event) {
                        //拦截图片上的触摸事件
                        return true;
                    }
                });
                clickAreaContainer.addView(typeView, createClickAreaParams());
                clickAreaContainer.setVisibility(View.VISIBLE);
                bindClickListener(context, typeView, skipView);
                clickView = typeView;
                areaType = ClickAreaType.ONLY_TEXT_CLICK;
                break;
            // SHOW_TEXT_MASK and ONLY_TEXT both show an overlay (the type2 and type1 layouts)
            // while the whole root still takes clicks.
            case SHOW_TEXT_MASK:
                clickAreaContainer.addView(inflater.inflate(R.layout.jad_splash_click_area_type2, null), createClickAreaParams());
                clickAreaContainer.setVisibility(View.VISIBLE);
                bindClickListener(context, rootView, skipView);
                clickView = rootView;
                areaType = ClickAreaType.SHOW_TEXT_MASK;
                break;
            case ONLY_TEXT:
                clickAreaContainer.addView(inflater.inflate(R.layout.jad_splash_click_area_type1, null), createClickAreaParams());
                clickAreaContainer.setVisibility(View.VISIBLE);
                bindClickListener(context, rootView, skipView);
                clickView = rootView;
                areaType = ClickAreaType.ONLY_TEXT;
                break;
        }
        // Every branch reassigns areaType, so DEFAULT's ordinal 0 is never stored.
        clickAreaType = areaType.ordinal();
    }


    /**
     * Prefers the drawable from preloadImage; otherwise it downloads the first image. An empty URL
     * (already reported by getImageUrl) or no network leaves the image blank with no further
     * callback.
     */
    public final void loadImage(Context context, final ImageView imageView, final View rootView) {
        String requestId = getParams().getRequestId();
        if (null != cachedDrawable) {
            imageView.setImageDrawable(cachedDrawable);
            //这里直接展示视图。
            onAdExposed(rootView);
        } else {
            String imageUrl = getImageUrl();
            if (!TextUtils.isEmpty(imageUrl) && NetUtils.isAvailable(context)) {
                ImageRequest request = ImageManager.with(context.getApplicationContext())
                        .load(imageUrl).apply(CacheStrategy.ALL);

                request.into(new ImageTarget<Drawable>() {
                    @Override
                    public void onLoadStarted(@Nullable Drawable placeholder) {

                    }

                    @Override
                    public void onResourceReady(@NonNull Drawable resource, @Nullable Transition<? super Drawable> animation) {
                        imageView.setImageDrawable(resource);
                        getParams().report(AdEvents.Source.EXPRESS.getCode());
                        onAdExposed(rootView);
                    }

                    @Override
                    public void onLoadFailed(@Nullable Drawable errorDrawable) {
                        super.onLoadFailed(errorDrawable);
                        onImageLoadFailed();
                    }
                });
            }
        }
    }

    @Override
    public void attachToContainer(Context context, ViewGroup viewGroup) throws Throwable {
        try {
            // This Throwable is not an Exception, so it passes the catch below without being
            // reported.
            if (getAdView() == null) {
                throw new Throwable("ad view is null");
            }
            viewGroup.removeAllViews();
            if (getAdView().getParent() instanceof ViewGroup) {
                ((ViewGroup) getAdView().getParent()).removeView(getAdView());
            }
            viewGroup.addView(getAdView());
        } catch (Exception e) {
            ErrorReporter.report(ErrorReporter.MODULE_SPLASH, ErrorReporter.MODULE_CONTAINER, 20034, e.getMessage());
            throw e;
        }
    }

    @Override
    public View createView(Context context) {
        AdParams adParams = getParams();
        View rootView = null;
        if (adParams != null && adParams.getImage() != null) {
            rootView = buildExpressView(context);
            if (rootView != null) {
                return rootView;
            }
        }
        rootView = LayoutInflater.from(context).inflate(R.layout.jad_splash_layout, null);
        return rootView;
    }

    public final void registerAttachListener(Context context) {
        // On window attach the loader starts, the dynamic source is reported and exposure tracking
        // begins.
        adView.addOnAttachStateChangeListener(new View.OnAttachStateChangeListener() {
            @Override
            public void onViewAttachedToWindow(View v) {
                if (getImageLoader() != null) {
                    getImageLoader().start();
                }
                if (getAdData() != null) {
                    if (getParams() != null) {
                        getParams().report(AdEvents.Source.DYNAMIC.getCode());
                    }
                    trackAdShow();
                }
            }

            @Override
            public void onViewDetachedFromWindow(View v) {

            }
        });
        // attached is set at registration, not on window attach; tryShowAd then exposes if
        // onAdReady came first.
        attached = true;
        tryShowAd();
    }

    @Override
    public void render(Context context) {
        AdParams adParams = getParams();
        if (adParams == null) {
            onAdError(20033, "params is null");
            ErrorReporter.report("", ErrorReporter.STAGE_PARAMS, 20033, "params is null");
            return;
        }
        String requestId = adParams.getRequestId();
        AdData adData = getAdData();
        if (adData == null) {
            int statusCode = 20024;
            String message = "ad result data is null";
            onAdError(statusCode, message);
            ErrorReporter.report(requestId, ErrorReporter.STAGE_RENDER, statusCode, message);
            return;
        }
        View mSplashRootView = adView;
        if (mSplashRootView == null) {
            int statusCode = 20023;
            String message = "ad view is null";
            onAdError(statusCode, message);
            ErrorReporter.report(requestId, ErrorReporter.STAGE_RENDER, statusCode, message);
            return;
        }
        ViewGroup.LayoutParams layoutParams = mSplashRootView.getLayoutParams();
        int width = SizeUtils.dp2px(context, getParams().getWidth());
        int height = SizeUtils.dp2px(context, getParams().getHeight());
        if (layoutParams == null) {
            layoutParams = new FrameLayout.LayoutParams(width, height);
            mSplashRootView.setLayoutParams(layoutParams);
        } else {
            if (params != null) {
                layoutParams.height = height;
                layoutParams.width = width;
                mSplashRootView.setLayoutParams(layoutParams);
            }
        }

        // Fallback path, taken when the params have no image or no dynamic loader was built: it
        // arms the skip countdown, starts it on attach, and wires the click area and image. The
        // dynamic path only registers its attach listener.
        if (adParams.getImage() == null || getImageLoader() == null) {
            final JadRectangleSkipView skipView = mSplashRootView.findViewById(R.id.jad_splash_skip_btn);
            // The end of the countdown finishes the ad, and a tap on the skip view counts as an ad
            // click; both clear the skip view's pending callbacks.
            skipView.setCountDown(getParams().getDuration(), new JadRectangleSkipView.Listener() {
                @Override
                public void onCountDownFinished(View view) {
                    notifyAdFinished();
                    skipView.removeCallbacks(null);
                }

                @Override
                public void onClick(View view) {
                    onAdClick(view);
                    skipView.removeCallbacks(null);
                }
            });
            final ImageView imageView = mSplashRootView.findViewById(R.id.jad_splash_image);
            mSplashRootView.addOnAttachStateChangeListener(new View.OnAttachStateChangeListener() {
                @Override
                public void onViewAttachedToWindow(View v) {
                    // startSkipCountDown runs on the ThreadUtils thread but posts skipView.start()
                    // to the main thread itself.
                    ThreadUtils.execute(new Runnable() {
                        @Override
                        public void run() {
                            startSkipCountDown();
                        }
                    });
                    // Show reporting and exposure tracking need ad data, because trackAdShow reads
                    // its ad id.
                    if (getAdData() != null) {
                        getParams().report(AdEvents.Source.EXPRESS.getCode());
                        trackAdShow();
                    }
                }

                @Override
                public void onViewDetachedFromWindow(View v) {
                    if (null != skipView) {
                        skipView.removeCallbacks(null);
                    }
                }
            });
            setupClickArea(context, mSplashRootView, skipView, imageView);
            loadImage(context, imageView, mSplashRootView);
            return;
        }

        registerAttachListener(context);
    }


    /**
     * Drops any earlier drawable first, so a failed or unfinished preload leaves loadImage to
     * download again. Missing network, markup or first image URL returns quietly, unlike
     * getImageUrl, which reports errors.
     */
    public void preloadImage(Context context) {
        if (null != cachedDrawable) {
            cachedDrawable = null;
        }
        if (!NetUtils.isAvailable(context) || getAdMarkup(getAdData()) == null) {
            return;
        }
        List<ImageInfo> imageData = getImageList(getAdMarkup(getAdData()));
        if (imageData == null || imageData.isEmpty()) {
            return;
        }
        ImageInfo imageInfo = imageData.get(0);
        if (imageInfo == null || TextUtils.isEmpty(imageInfo.getUrl())) {
            return;
        }
        ImageRequest request = ImageManager.with(context.getApplicationContext())
                .load(imageInfo.getUrl()).apply(CacheStrategy.RESOURCE);

        request.into(new ImageTarget<Drawable>() {
            @Override
            public void onLoadStarted(@Nullable Drawable placeholder) {

            }

            @Override
            public void onResourceReady(@NonNull Drawable resource, @Nullable Transition<? super Drawable> animation) {
                // Stored only on success; a failure leaves cachedDrawable null.
                cachedDrawable = resource;
            }

            @Override
            public void onLoadFailed(@Nullable Drawable errorDrawable) {
                super.onLoadFailed(errorDrawable);
            }
        });
    }

    /**
     * 进行曝光监测绑定.
     */
    public final void trackAdShow() {
        // Captures the current adView so all three callbacks report the same view. getAdData()
        // must be non-null; both callers check it.
        final View finalView = adView;
        exposureHelper.track(getAdData().getAdId(), AdEvents.Scene.SPLASH.getCode(), finalView, new ExposureHelper.Callback() {
            @Override
            public void onExposed(long exposureDuration, ExposureInfo info, int event) {
                onExposure(finalView, true, info, event);
            }

            @Override
            public void onClicked(ExposureInfo info) {
                onExposure(finalView, false, info, 0);
            }

            @Override
            public void onClosed(ExposureInfo info) {
                onExposure(finalView, false, info, 3);
            }
        });
    }

    /**
     * 通知监听器广告图片加载失败.
     */
    @Override
    public void onImageLoadFailed() {
        // Reports 20027 to the listener and the error reporter; used both for the fallback image
        // download and for exceptions on the loader's background thread.
        Logger.log("[load] AnExpressSplashAd Resource onLoadFailed");
        onAdError(20027, "ad image load failed");
        ErrorReporter.report(getParams().getRequestId(), ErrorReporter.STAGE_RENDER, 20027, getErrorMessage(getParams()));
    }


    @Override
    public void onAdDismiss() {
        notifyAdFinished();
    }

    /**
     * Shared end point for the skip countdown expiring and for onAdDismiss.
     */
    public void notifyAdFinished() {
        if (null != listener) {
            listener.onFinish();
        }
    }

    /**
     * Cancels exposure tracking before notifying, like reportClick.
     */
    public void onAdClick(View view) {
        exposureHelper.cancel();
        if (null != listener) {
            listener.onClick(view);
        }
    }

    @Override
    public AdParams getParams() {
        return params;
    }

    public final FrameLayout.LayoutParams createClickAreaParams() {
        return new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
    }

    /**
     * Whichever of onAdReady and registerAttachListener runs second finds both flags set, exposes
     * once and clears both, so a later repeat of one alone does nothing. The lock on this keeps
     * the check and the clearing together.
     */
    public final void tryShowAd() {
        synchronized (ExpressSplashAd.this) {
            if (pendingRender && attached) {
                onAdExposed(adView);
                pendingRender = false;
                attached = false;
            }
        }
    }

    public int getClickAreaType() {
        return clickAreaType;
    }

    public View getClickView() {
        return clickView;
    }

    @Override
    public void startSkipCountDown() {
        // Looks up the skip view inside adView and starts it on the main thread; if either view is
        // missing, nothing happens.
        if (null != adView) {
            final JadRectangleSkipView skipView = adView.findViewById(R.id.jad_splash_skip_btn);
            if (null != skipView) {
                MainThread.post(new Runnable() {
                    @Override
                    public void run() {
                        if (null != skipView) {
                            skipView.start();
                        }
                    }
                });
            }
        }
    }

    /**
     * Returns the first image's URL, or "" after reporting 20025 (no markup) or 20026 (no images,
     * or a first entry that is null or has an empty URL). The error reaches the listener on every
     * failing call.
     */
    public final String getImageUrl() {
        String requestId = getParams().getRequestId();
        String imageUrl = "";
        AdMarkup adMarkup = getAdMarkup(getAdData());
        if (adMarkup == null) {
            int statusCode = 20025;
            String message = "ad adm is null";
            onAdError(statusCode, message);
            ErrorReporter.report(requestId, ErrorReporter.STAGE_RENDER, statusCode, message);
        } else {
            List<ImageInfo> imagesInfos = getImageList(adMarkup);
            if (imagesInfos == null || imagesInfos.isEmpty()) {
                onAdError(20026, "ad image is null");
                ErrorReporter.report(requestId, ErrorReporter.STAGE_RENDER, 20026, getErrorMessage(getParams()));
            } else {
                ImageInfo imageInfo = imagesInfos.get(0);
                if (imageInfo != null) {
                    if (!TextUtils.isEmpty(imageInfo.getUrl())) {
                        return imageInfo.getUrl();
                    }
                }
                onAdError(20026, "ad image is null");
                ErrorReporter.report(requestId, ErrorReporter.STAGE_RENDER, 20026, getErrorMessage(getParams()));
            }
        }
        return imageUrl;
    }


    @NonNull
    public final ClickAreaType getConfigAreaType() {
        AdConfig config = ConfigCenter.getConfig();
        if (config == null) {
            Objects.toString(config);
            Logger.log("no config for splash ad");
            return ClickAreaType.DEFAULT;
        }
        int splashType = config.getSplashType();
        switch (splashType) {
            case 1:
                return ClickAreaType.ONLY_TEXT;
            case 2:
                return ClickAreaType.ONLY_TEXT_CLICK;
            case 3:
                return ClickAreaType.NORMAL;
            case 4:
                return ClickAreaType.SHOW_TEXT_MASK;
            default:
                return ClickAreaType.DEFAULT;
        }
    }

    /**
     * Ordinals 1 to 4 equal the codes mapped in getAreaType and getConfigAreaType, and
     * setupClickArea stores the ordinal, so reordering breaks that match.
     */
    public enum ClickAreaType {
        DEFAULT,
        ONLY_TEXT,
        ONLY_TEXT_CLICK,
        NORMAL,
        SHOW_TEXT_MASK,
    }

    /**
     * The per-ad code wins; any value outside 1 to 4 defers to the global config.
     */
    public final ClickAreaType getAreaType() {
        int areaCode = getParams().getClickAreaCode();
        switch (areaCode) {
            case 1:
                return ClickAreaType.ONLY_TEXT;
            case 2:
                return ClickAreaType.ONLY_TEXT_CLICK;
            case 3:
                return ClickAreaType.NORMAL;
            case 4:
                return ClickAreaType.SHOW_TEXT_MASK;
            default:
                return getConfigAreaType();
        }
    }

    @Override
    public String buildAdHtml(final Context context, String html, final ImageLoader loader) throws Exception {
        c_2 jsonObject = new c_2(html);
        // The loader gets its own copy, since the layers of jsonObject are rewritten below while
        // it works.
        final c_2 finalJsonObject = new c_2(html);
        // Taken once and shared by the loader and the image placeholder below; it is "" after a
        // reported failure.
        final String imageUrl = getImageUrl();
        // The loader works on a background thread. An exception there is reported as a failed
        // image load, through onAdError.
        ThreadUtils.execute(new Runnable() {
            @Override
            public void run() {
                try {
                    if (loader != null) {
                        loader.loadHtml(context, finalJsonObject, imageUrl);
                    }
                } catch (Exception e) {
                    onImageLoadFailed();
                }
            }
        });

        // data aliases jsonObject; its layer edits reach html only through the re-serialization
        // when duration exceeds countDownSeconds, otherwise the original string is kept.
        c_2 data = jsonObject;

        int duration = params.getDuration();
        int fr = data.C("fr");    // 帧率fps
        // Example: duration 8 and fr 30 give (8 - 5) * 30 = 90, set as "op" on LAYER_OUT and "ip"
        // on LAYER_IN; a duration of 5 or less leaves the layers unchanged.
        if (duration > countDownSeconds) {
            a array = data.i("layers");
            for (int i = 0; i < array.o(); i++) {
                c_2 child = array.m(i);
                String nm = child.m("nm");
                if (nm.equals(AdKeys.LAYER_OUT)) {
                    child.Q("op", (duration - countDownSeconds) * fr);
                }
                if (nm.equals(AdKeys.LAYER_IN)) {
                    child.Q("ip", (duration - countDownSeconds) * fr);
                }
            }
            html = data.toString();
        }

        // 倒计时计算
        c_2 countDownTemplate = data.F("countDownTemplate");
        if (countDownTemplate != null) {
            String template = countDownTemplate.toString();
            StringBuilder builder = new StringBuilder();
            // One block per counted second, at most countDownSeconds. Example: duration 8 and fr
            // 30 give countdown 5; i = 5 yields start 90, end 120, count 5, down to i = 1 with
            // start 210, end 240, count 1. Blocks are joined with commas and replace the
            // placeholder, quotes included.
            int countdown = duration <= this.countDownSeconds ? duration : this.countDownSeconds;
            for (int i = countdown; i > 0; i--) {
                String itemStr = template
                        .replace("${startTime}",TextBuilder.create("").append((duration - i) * fr).toString())
                        .replace("${endTime}", TextBuilder.create("").append((duration - i) * fr + fr).toString())
                        .replaceAll("\\$\\{count\\}", "" + i);
                if (i != countdown) {
                    builder.append(",");
                }
                builder.append(itemStr);
            }
            html = html.replace("\"${countDown}\"", builder.toString());
        }

        // 摇一摇
        int totalTime = fr * duration;
        c_2 shakeTemplate = data.F("shakeTemplate");
        if (shakeTemplate != null) {
            a shakeArray = shakeTemplate.i("shakeTemplate");
            int rateT = shakeTemplate.h("rateT");
            int oneRoundTime = shakeTemplate.h("oneRoundTime");
            // Rounds up in integer division, so oneRoundTime of 0 throws ArithmeticException out of
            // this method. Example: fr 30 and duration 5 give totalTime 150; with oneRoundTime 40
            // that is 4 rounds.
            int rounds = (totalTime + oneRoundTime - 1) / oneRoundTime;
            int index = 0;
            a result = new a();
            // index runs across rounds, so entry times keep rising by rateT and entries past
            // totalTime are skipped. Each kept entry is copied because child is changed again in
            // the next round. Example: rateT 10, three entries, totalTime 150 and oneRoundTime 40
            // give 4 rounds and 12 entries with t from 0 to 110.
            for (int round = 0; round < rounds; round++) {
                for (int i = 0; i < shakeArray.o(); i++) {
                    int t = index * rateT;
                    if (t <= totalTime) {
                        c_2 child = shakeArray.m(i);
                        child.Q("t", t);
                        result.C(new c_2(child.toString()));
                        index++;
                    }
                }
            }
            html = html.replace("\"${shakeTemplate}\"", result.toString());
        }

        // 图片
        html = html.replace(AdKeys.IMAGE_URL_PLACEHOLDER, imageUrl);

        // 总时长
        html = html.replace("${totalTime}", totalTime + "");
        return html;
    }
}
