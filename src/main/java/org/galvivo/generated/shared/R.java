package org.galvivo.generated.shared;

public final class R {
    private R() {
    }

    public static final class xml {
        public static final int hive_backup_rules = 2132017153;

        private xml() {
        }
    }
}
