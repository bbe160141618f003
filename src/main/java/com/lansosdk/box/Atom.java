/*
 * Builds size-prefixed, type-tagged binary boxes in memory and writes them out big-endian. Each
 * box has a 4-byte size, a 4-character type, optional version and flags bytes, and then either raw
 * data or nested atoms. Each atom is a leaf or a container: setData and addChild refuse whichever
 * role conflicts with what it already holds. updateSize keeps the size field in step after every
 * change, and toBytes relies on it to size its output, so a child should be complete before it is
 * added to a parent. findChild walks a dotted type path down the tree.
 */
package com.lansosdk.box;

/** package */
final class Atom {
    private int size; /* Atom Size */
    private int type; /* Atom Type*/
    private byte[] data; /* Optional. When binary Data. */
    private Atom[] children; /* Optional. When composite */
    private byte version;
    private int flags;
    
    /**
     * Plain atom with an 8-byte header; version -1 marks that no version or flags bytes are
     * written.
     */
    public Atom(String atomType) {
        size = 8;
        type = packFourCc(atomType);
        data = null;
        children = null;

        version = -1;
        flags = 0;
    }

    /**
     * Atom with a version and flags header, so 12 bytes come before the payload; only the low 24
     * bits of flags are written.
     */
    public Atom(String atomType, int flags) {
        size = 12;
        type = packFourCc(atomType);
        data = null;
        children = null;

        version = 0;
        this.flags = flags;
    }

    // Packs the four characters of a FOURCC into a big-endian int.
    private static int packFourCc(final String atomType) {
        // The string must have at least four characters, since charAt throws otherwise; any
        // characters after the fourth are ignored.
        int result = 0;
        result |= ((byte) atomType.charAt(0) << 24);
        result |= ((byte) atomType.charAt(1) << 16);
        result |= ((byte) atomType.charAt(2) << 8);
        result |= ((byte) atomType.charAt(3));
        return result;
    }

    /**
     * Size is the header length plus the payload, e.g. a 12-byte header with 20 bytes of data
     * gives 32. Children count with their size as stored at this moment, so a child changed later
     * does not update this atom.
     */
    private void updateSize() {
        size = (version >= 0) ? 12 : 8;
        if (data != null) {
            size += data.length;
        } else if (children != null) {
            for (final Atom child : children) {
                size += child.size;
            }
        }
    }

    public final int getSize() {
        return size;
    }

    /**
     * Splits the path at the first dot per level, e.g. "moov.trak" first matches a child of type
     * "moov", then searches its children for "trak". Returns null when a segment has no match, or
     * when the path goes deeper than the tree.
     */
    public final Atom findChild(final String path) {
        String remaining = path;
        for (Atom child = this; child.children != null; ) {
            String[] subP = remaining.split("\\.", 2);
            boolean found = false;
            for (Atom candidate : child.children) {
                child = candidate;
                // Rebuilds the four-character type from the packed int so it can be compared with
                // the path segment.
                String typeString = ""
                        + (char) (byte) (candidate.type >>> 24);
                typeString = typeString
                        + (char) (byte) (candidate.type >> 16);
                typeString = typeString
                        + (char) (byte) (candidate.type >> 8);
                typeString = typeString
                        + (char) (byte) candidate.type;
                if (typeString.equals(subP[0])) {
                    if (subP.length == 1) {
                        return candidate;
                    }
                    remaining = subP[1];
                    found = true;
                    break;
                }
            }
            if (!found) {
                return null;
            }
        }
        return null;
    }

    public final boolean addChild(final Atom child) {
        if (data != null) {
            return false;
        }

        // Grows the array by one on each call and keeps insertion order, which is also the order
        // toBytes writes the children.
        final Atom[] newChildren = new Atom[children != null ? (children.length + 1) : 1];
        if (children != null) {
            System.arraycopy(children, 0, newChildren, 0, children.length);
        }
        newChildren[newChildren.length - 1] = child;
        children = newChildren;
        updateSize();
        return true;
    }

    public final boolean setData(final byte[] newData) {
        if (children != null) {
            return false;
        }
        data = newData;
        updateSize();
        return true;
    }

    public final byte[] getData() {
        return data;
    }

    public final byte[] toBytes() {
        // The array is exactly size bytes; the header and payload written below fill it only while
        // size is current.
        final byte[] out = new byte[size];
        int offset = 0;
        out[offset++] = (byte) (size >>> 24);
        out[offset++] = (byte) (size >> 16);
        out[offset++] = (byte) (size >> 8);
        out[offset++] = (byte) size;

        out[offset++] = (byte) (type >>> 24);
        out[offset++] = (byte) (type >> 16);
        out[offset++] = (byte) (type >> 8);
        out[offset++] = (byte) type;

        if (version >= 0) {
            // Version byte, then the low 24 bits of flags, big-endian.
            out[offset++] = version;
            out[offset++] = (byte) (flags >> 16);
            out[offset++] = (byte) (flags >> 8);
            out[offset++] = (byte) flags;
        }

        if (data != null) {
            System.arraycopy(data, 0, out, offset, data.length);
        } else if (children != null) {
            for (final Atom child : children) {
                // Each child is written recursively and appended at the running offset.
                final byte[] childBytes = child.toBytes();
                System.arraycopy(childBytes, 0, out, offset, childBytes.length);
                offset += childBytes.length;
            }
        }

        return out;
    }

    @Override
    public final String toString() {
        // Hex dump of the written bytes, eight per line and separated by ", ", with a trailing
        // newline.
        final byte[] bytes = toBytes();
        String str = "";
        for (int i = 0; i < bytes.length; i++) {
            if (i % 8 == 0 && i > 0) {
                str += "\n";
            }
            str += String.format("0x%02X", bytes[i]);
            if (i < bytes.length - 1) {
                str += ",";
                if (i % 8 < 7) {
                    str += " ";
                }
            }
        }
        str += "\n";
        return str;
    }
}
