package com.ralvodor.module.splash;

import com.ralvodor.parseBean.BootimgParseBean;

/** The splash screen: which start picture or ad it shows. */
public interface SplashContract {

    interface SplashView {
        /** The kindergarten's own start picture, opening clickUrl when tapped. */
        void showSuperKindergartenSplashImage(String url, String clickUrl);

        /** The app's own start picture or video. */
        void showBeiliaoSplashImage(BootimgParseBean.Bootimg bootimg);

        /** A partner's ad. */
        void showInmobiSplashImage(BootimgParseBean.Inmobi inmobi);

        /** There is nothing to show. */
        void onSplashImageEmpty();
    }

    interface SplashPresenter {
        /** Asks the server what to show and tells the view (on the main thread). */
        void loadSplash();
    }
}
