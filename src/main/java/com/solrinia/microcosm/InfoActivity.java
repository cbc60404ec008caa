/*
 * Uses InfoActivityBase unchanged, because the subclass declares no members.
 */
package com.solrinia.microcosm;

import com.solrinia.graphics.ui.InfoActivityBase;

public final class InfoActivity extends InfoActivityBase {
}
