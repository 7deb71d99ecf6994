/*
 * Provides a fluent builder for a login UI configuration that records nothing. Each setter ignores
 * its argument and returns the same Builder, so calls can be chained. build returns a new
 * JVerifyUIConfig that has no fields. setCustomUIWithConfig, which accepts such configs, ignores
 * them as well.
 */
package cn.jiguang.cn.jiguang.verifysdk.apibak;

import android.view.View;

public class JVerifyUIConfig {
    /**
     * No setter stores state, so the order of calls and repeated calls have no effect, and the
     * same instance comes back each time.
     */
    public static class Builder {
        public Builder setNavReturnImgPath(String navReturnBtnPath) {
            return this;
        }

        public Builder setLogoImgPath(String logoImgPath) {
            return this;
        }

        public Builder setLogoOffsetY(int logoOffsetY) {
            return this;
        }

        public Builder setSloganTextColor(int i) {
            return this;
        }

        public Builder setNumberColor(int i) {
            return this;
        }

        public Builder setNumFieldOffsetY(int i) {
            return this;
        }

        public Builder setSloganOffsetY(int i) {
            return this;
        }

        public Builder setLogBtnImgPath(String logBtnImgPath) {
            return this;
        }

        public Builder setLogBtnTextColor(int i) {
            return this;
        }

        public Builder setLogBtnOffsetY(int i) {
            return this;
        }

        public Builder setLogBtnWidth(int i) {
            return this;
        }

        public Builder setLogBtnHeight(int i) {
            return this;
        }

        public Builder setPrivacyState(boolean b) {
            return this;
        }

        public Builder setCheckedImgPath(String checkedImgPath) {
            return this;
        }

        public Builder setPrivacyOffsetX(int i) {
            return this;
        }

        public Builder setPrivacyOffsetY(int i) {
            return this;
        }

        /**
         * Any text can be passed.
         */
        public Builder setLogBtnText(String logBtnText) {
            return this;
        }

        public Builder setPrivacyTextSize(int i) {
            return this;
        }

        public Builder setPrivacyTextCenterGravity(boolean b) {
            return this;
        }

        public Builder setPrivacyCheckboxSize(int i) {
            return this;
        }

        public Builder setPrivacyCheckboxHidden(boolean b) {
            return this;
        }

        public Builder enablePrivacyCheckDialog(boolean b) {
            return this;
        }

        public Builder setStatusBarHidden(boolean b) {
            return this;
        }

        public Builder setNavTransparent(boolean b) {
            return this;
        }

        public Builder setUncheckedImgPath(String uncheckedImgPath) {
            return this;
        }

        public Builder setPrivacyText(String beginText, String endText) {
            return this;
        }

        public Builder setAppPrivacyColor(int baseColor, int linkColor) {
            return this;
        }

        /**
         * Returns void rather than the builder, so it ends a chain; the view, the flag and the
         * click callback are discarded, so the callback is never called from here.
         */
        public void addCustomView(View customView, boolean b, JVerifyUIClickCallback jVerifyUIClickCallback) {
        }

        /**
         * Like addCustomView, it returns void and keeps neither the view nor the callback.
         */
        public void addNavControlView(View backView, JVerifyUIClickCallback jVerifyUIClickCallback) {
        }

        public JVerifyUIConfig build() {
            // Each call returns a distinct, empty instance, whatever setters ran before.
            return new JVerifyUIConfig();
        }
    }
}
