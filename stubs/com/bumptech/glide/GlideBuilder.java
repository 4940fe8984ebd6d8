// Stand-in for Glide's builder (stubs/): only the field that GlideConfiguration sets. No served
// Glide has this obfuscated form.
package com.bumptech.glide;

import com.bumptech.glide.load.DecodeFormat;

public class GlideBuilder {
    public DecodeFormat decodeFormat;
}
