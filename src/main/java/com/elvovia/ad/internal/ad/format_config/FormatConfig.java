/*
 * Holds one ad format's type, version, resource list and name in final fields. A null resource
 * list becomes an empty ArrayList, so readers can iterate without a null check. A non-null list is
 * stored as passed, not copied.
 */
package com.elvovia.ad.internal.ad.format_config;

import com.elvovia.ad.internal.ad.ResourceDescriptor;

import java.util.ArrayList;
import java.util.List;

public class FormatConfig {

    public final int type;
    public final int version;
    public final List<ResourceDescriptor> elements;
    public final String name;

    public FormatConfig(
            int type,
            int version,
            List<ResourceDescriptor> elements,
            String name) {
        this.type = type;
        this.version = version;
        if (elements != null) {
            this.elements = elements;
        } else {
            this.elements = new ArrayList<>();
        }
        this.name = name;
    }
}
