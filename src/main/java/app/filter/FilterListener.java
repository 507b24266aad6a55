/*
 * Listener that receives a StreamUtils selection through setSelection and a reset through clear.
 */
package app.filter;

import androidx.annotation.NonNull;

import app.util.StreamUtils;

import app.api.Listener;

public interface FilterListener extends Listener {

    void setSelection(@NonNull StreamUtils streamUtils);

    void clear();
}
