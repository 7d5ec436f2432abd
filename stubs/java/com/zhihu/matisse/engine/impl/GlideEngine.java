// Stand-in for the image picker library (not served): forResult opens the system image picker
// (ACTION_GET_CONTENT, multiple). Settings that only shape the library's own gallery screen are ignored.
package com.zhihu.matisse.engine.impl;

import com.zhihu.matisse.engine.ImageEngine;

public class GlideEngine implements ImageEngine {
}
