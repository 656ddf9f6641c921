package unnamed;

/** Kind of report: one phone for one or two vehicles, or two paired phones. */
public enum ReportType {
    MONO_SMARTPHONE_1_VEHICULE, MONO_SMARTPHONE_2_VEHICULES, BI_SMARTPHONE
}
