package org.galvivo.foundationPackage;

public final class R {
    private R() {
    }

    public static final class string {
        public static final int app_name = 2131820634;

        private string() {
        }
    }

    public static final class xml {
        public static final int shared_paths = 2132017155;

        private xml() {
        }
    }

    public static final class style {
        public static final int Theme_Hive_Overlay = 2131886397;

        private style() {
        }
    }
}
