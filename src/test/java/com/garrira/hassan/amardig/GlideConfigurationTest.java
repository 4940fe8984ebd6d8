/*
 * Checks, under Robolectric, that the manifest declares exactly one Glide module and that this
 * module's applyOptions asks the builder it is given for ARGB_8888 decoding.
 */
package com.garrira.hassan.amardig;

import static org.junit.Assert.assertEquals;

import android.content.Context;

import com.bumptech.glide.GlideBuilder;
import com.bumptech.glide.load.DecodeFormat;
import com.bumptech.glide.module.GlideModule;
import com.bumptech.glide.module.ManifestParser;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class GlideConfigurationTest {
    @Test
    public void theManifestsModuleSetsArgb8888OnTheBuilderGlideHandsIt() {
        Context context = RuntimeEnvironment.getApplication();
        List<GlideModule> modules = new ManifestParser(context).parse();
        assertEquals(1, modules.size());
        // A one-slot array, because the anonymous builder below can only write into an effectively
        // final local. It stays null if setDecodeFormat is never called, and that fails the last
        // assertion.
        DecodeFormat[] set = new DecodeFormat[1];
        modules.get(0).applyOptions(context, new GlideBuilder(context) {
            @Override
            public GlideBuilder setDecodeFormat(DecodeFormat format) {
                set[0] = format;
                return super.setDecodeFormat(format);
            }
        });
        assertEquals(DecodeFormat.PREFER_ARGB_8888, set[0]);
    }
}
