package com.dorrazo.name.util;

/**
 * Constants of OfflineResource; none are used.
 */
public interface IOfflineResourceConst {
}
