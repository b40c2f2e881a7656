package com.obrilix.doka.camerabase;

public final class R {
    private R() {
    }

    public static final class drawable {
        public static int ic_ratio_1_1 = 0x7f070148;
        public static int ic_ratio_3_4 = 0x7f070149;
        public static int ic_ratio_9_16 = 0x7f07014a;

        private drawable() {
        }
    }
}
