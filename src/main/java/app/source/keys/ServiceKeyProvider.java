/*
 * Builds a list of keys for a source descriptor from its resource id, SRID and version. The
 * descriptor type is chosen by the kind given at construction. Missing data yields an empty list
 * rather than null.
 */
package app.source.keys;

import es.vellanor.ita.crtcyl.client.dao.source.RepoMBTilesServiceDescriptor;
import es.vellanor.ita.crtcyl.client.dao.source.RepoRasterLiteServiceDescriptor;
import es.vellanor.ita.crtcyl.client.dao.source.RepoSpatiaLiteServiceDescriptor;
import es.vellanor.ita.crtcyl.core.model.source.SourceDescriptor;

import java.util.ArrayList;

import app.util.PointUtils;

public final class ServiceKeyProvider {

    public final int kind;

    public ServiceKeyProvider(int kind) {
        this.kind = kind;
    }

    // kind picks the descriptor type: 0 MBTiles, 1 RasterLite, otherwise SpatiaLite
    public final ArrayList keysFor(SourceDescriptor descriptor) {
        switch (this.kind) {
            case 0: {
                // The cast throws ClassCastException if the descriptor is not the type that kind
                // selects. A null descriptor casts without error and reaches the null check.
                RepoMBTilesServiceDescriptor mbTiles = (RepoMBTilesServiceDescriptor) descriptor;
                ArrayList keys = new ArrayList<>();
                // Keys are built only when the descriptor and all three getters are non-null; for
                // example, a null version returns the empty list.
                return mbTiles != null && mbTiles.getResourceid() != null && mbTiles.getSrid() != null
                        && mbTiles.getVersion() != null
                        ? PointUtils.buildKeys(mbTiles.getResourceid(), mbTiles.getSrid(), mbTiles.getVersion()) : keys;
            }
            case 1: {
                RepoRasterLiteServiceDescriptor rasterLite = (RepoRasterLiteServiceDescriptor) descriptor;
                ArrayList keys = new ArrayList<>();
                return rasterLite != null && rasterLite.getResourceid() != null && rasterLite.getSrid() != null
                        && rasterLite.getVersion() != null
                        ? PointUtils.buildKeys(rasterLite.getResourceid(), rasterLite.getSrid(), rasterLite.getVersion()) : keys;
            }
            // Any kind other than 0 or 1, including negatives, falls through to SpatiaLite.
            default: {
                RepoSpatiaLiteServiceDescriptor spatiaLite = (RepoSpatiaLiteServiceDescriptor) descriptor;
                ArrayList keys = new ArrayList<>();
                return spatiaLite != null && spatiaLite.getResourceid() != null && spatiaLite.getSrid() != null
                        && spatiaLite.getVersion() != null
                        ? PointUtils.buildKeys(spatiaLite.getResourceid(), spatiaLite.getSrid(), spatiaLite.getVersion()) : keys;
            }
        }
    }
}
