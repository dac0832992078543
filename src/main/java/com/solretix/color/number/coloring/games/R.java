package com.solretix.color.number.coloring.games;

public final class R {
    private R() {}

    public static final class string {

        public static int app_name = 0x7f0f0021;

        public static int game_view_content_description = 0x7f0f0067;

        private string() {}
    }

    public static final class drawable {

        public static int unity_static_splash = 0x7f070188;

        private drawable() {}
    }

    public static final class mipmap {

        public static int app_icon = 0x7f0d0000;

        public static int app_icon_round = 0x7f0d0003;

        public static int ic_launcher_background = 0x7f0d0005;

        public static int ic_launcher_foreground = 0x7f0d0006;

        private mipmap() {}
    }
}
