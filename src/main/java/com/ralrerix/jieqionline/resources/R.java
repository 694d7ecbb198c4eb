package com.ralrerix.jieqionline.resources;

public final class R {
    private R(){
    }

    public static final class xml {
        public static final int file_paths = 0x7f0f0000;
        public static final int network_security_config = 0x7f0f0001;

        private xml(){}
    }

    public static final class string {
        public static final int app_name = 0x7f0c001b;

        private string(){}
    }

    public static final class drawable {
        public static final int notification_icon = 0x7f060091;

        private drawable(){}
    }
}
