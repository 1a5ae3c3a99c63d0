package com.talvenia.voicerecordingvisualizer;

public final class R {
	public static final class styleable {
		public static final int[] visualizerView = { 0x7f010141, 0x7f010142, 0x7f010143, 0x7f010144 };
		public static final int visualizerView_numColumns = 0;
		public static final int visualizerView_renderColor = 1;
		public static final int visualizerView_renderRange = 2;
		public static final int visualizerView_renderType = 3;
	}

	public static final class id {
		public static final int top = 0x7f0c0048;
		public static final int bottom = 0x7f0c0047;
		public static final int both = 0x7f0c0063;
		public static final int bar = 0x7f0c0064;
		public static final int fade = 0x7f0c0065;
		public static final int pixel = 0x7f0c0066;
	}

	public static final class dimen {
		public static final int spacing_small = 0x7f080087;
		public static final int spacing_medium = 0x7f080086;
		public static final int spacing_large = 0x7f080085;
		public static final int spacing_xsmall = 0x7f080089;
		public static final int spacing_xlarge = 0x7f080088;
	}

	public static final class attr {
		public static final int numColumns = 0x7f010141;
		public static final int renderColor = 0x7f010142;
		public static final int renderRange = 0x7f010143;
		public static final int renderType = 0x7f010144;
	}

	public static final class anim {
		public static final int anim_wave = 0x7f05000a;
	}
}
