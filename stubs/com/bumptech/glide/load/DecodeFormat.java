// Stand-in for Glide's decode format (stubs/): the one format a GlideBuilder is given here.
package com.bumptech.glide.load;

public enum DecodeFormat {
    PREFER_ARGB_8888
}
