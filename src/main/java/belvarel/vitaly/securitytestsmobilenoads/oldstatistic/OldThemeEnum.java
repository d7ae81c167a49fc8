/*
 * Six theme constants; OldCategoryClass creates one counter set per constant.
 */
package belvarel.vitaly.securitytestsmobilenoads.oldstatistic;

public enum OldThemeEnum {
    pravovaya,
    taktiko_spec,
    tehnik,
    medicine,
    specsredstva,
    guns
}
