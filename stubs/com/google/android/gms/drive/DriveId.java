// Stand-in for Google Play services' DriveId: a resource id plus whether it is a file or a folder.
package com.google.android.gms.drive;

public final class DriveId {

    public static final int RESOURCE_TYPE_FILE = 0;
    public static final int RESOURCE_TYPE_FOLDER = 1;

    private static final String PREFIX = "DriveId:";

    private final String resourceId;
    private final int resourceType;

    DriveId(String resourceId, int resourceType) {
        this.resourceId = resourceId;
        this.resourceType = resourceType;
    }

    /** The form "DriveId:<type>:<id>", which decodeFromString reads back. */
    public String encodeToString() {
        // This gives the type and id as plain text after the prefix, not the real library's
        // encoded form. Strings made by the real library therefore fail the colon check in
        // decodeFromString and throw IllegalArgumentException.
        return PREFIX + resourceType + ":" + resourceId;
    }

    public static DriveId decodeFromString(String encoded) {
        if (encoded == null || !encoded.startsWith(PREFIX)) {
            throw new IllegalArgumentException("Not an encoded DriveId: " + encoded);
        }
        String rest = encoded.substring(PREFIX.length());
        int colon = rest.indexOf(':');
        if (colon <= 0 || colon == rest.length() - 1) {
            throw new IllegalArgumentException("Not an encoded DriveId: " + encoded);
        }
        int type;
        try {
            type = Integer.parseInt(rest.substring(0, colon));
        } catch (NumberFormatException e) {
            throw new IllegalArgumentException("Not an encoded DriveId: " + encoded);
        }
        if (type != RESOURCE_TYPE_FILE && type != RESOURCE_TYPE_FOLDER) {
            throw new IllegalArgumentException("Unknown resource type in DriveId: " + encoded);
        }
        return new DriveId(rest.substring(colon + 1), type);
    }

    public int getResourceType() {
        return resourceType;
    }

    String getResourceId() {
        return resourceId;
    }

    @Override
    public boolean equals(Object o) {
        return o instanceof DriveId && ((DriveId) o).resourceId.equals(resourceId);
    }

    @Override
    public int hashCode() {
        return resourceId.hashCode();
    }

    @Override
    public String toString() {
        return encodeToString();
    }
}
