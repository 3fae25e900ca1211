// Stand-in for the Google Mobile Ads and Firebase internals, which are not served: the type ll
// extends, with the methods it overrides.
package com.google.android.gms.internal;

import android.os.Bundle;
import android.view.View;

import java.util.List;

public interface ma {
    abstract class a {
        public abstract String a();

        public abstract List b();

        public abstract String c();

        public abstract lu d();

        public abstract String e();

        public abstract String f();

        public abstract jt g();

        public abstract com.google.android.gms.a.a h();

        public abstract Bundle i();

        public abstract void j();

        public abstract String k();

        public abstract String l();

        public abstract lh m();

        public abstract View o();
    }
}
