// Stand-in for Glide's module interface (stubs/): Glide hands its builder to a(GlideBuilder) of
// the module that the manifest names.
package com.bumptech.glide.module;

import com.bumptech.glide.GlideBuilder;

public interface GlideModule {
    void a(GlideBuilder builder);
}
