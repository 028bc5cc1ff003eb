/*
 * Runs a sub-graph of filters as one filter. newTextureReady tells the two directions apart by the
 * source. A texture from a terminal filter goes on to the group's targets under the group's own
 * identity. Any other texture fans out to each initial filter with its original source. Initial
 * and terminal members also sit in filters, which setRenderSize, reInitialize and destroy walk.
 * For output to leave the group, each terminal filter must have the group among its own targets.
 */
package project.android.imageprocessing.filter;

import java.util.ArrayList;
import java.util.List;

import project.android.imageprocessing.renderer.TextureInput;
import project.android.imageprocessing.source.TextureSource;

/**
 * A filter made of filters. Textures from outside go to the initial filters; textures coming back
 * from a terminal filter (which has the group among its targets) go on to the group's targets.
 */
public class FilterGroup extends BasicFilter {
    protected List<BasicFilter> initialFilters = new ArrayList<>();
    protected List<BasicFilter> terminalFilters = new ArrayList<>();
    protected List<BasicFilter> filters = new ArrayList<>();

    public void registerFilter(BasicFilter filter) {
        if (filter != null && !filters.contains(filter)) {
            filters.add(filter);
        }
    }

    /**
     * Also adds the filter to filters, so it is resized, reinitialized and destroyed with the
     * group. A filter already present is not added twice.
     */
    public void registerInitialFilter(BasicFilter filter) {
        if (filter != null && !initialFilters.contains(filter)) {
            initialFilters.add(filter);
        }
        registerFilter(filter);
    }

    public void registerTerminalFilter(BasicFilter filter) {
        if (filter != null && !terminalFilters.contains(filter)) {
            terminalFilters.add(filter);
        }
        registerFilter(filter);
    }

    /**
     * Removes the filter only from filters, so an initial or terminal filter removed here still
     * receives or returns textures.
     */
    public void removeFilter(BasicFilter filter) {
        filters.remove(filter);
    }

    public void removeInitialFilter(BasicFilter filter) {
        initialFilters.remove(filter);
        filters.remove(filter);
    }

    public void removeTerminalFilter(BasicFilter filter) {
        terminalFilters.remove(filter);
        filters.remove(filter);
    }

    public List<BasicFilter> getInitialFilters() {
        return initialFilters;
    }

    public List<BasicFilter> getTerminalFilters() {
        return terminalFilters;
    }

    public List<BasicFilter> getFilters() {
        return filters;
    }

    @Override
    public void newTextureReady(int texture, TextureSource source, boolean newData) {
        // The source's identity decides the direction. Textures from terminal filters go out, and
        // all others go in.
        if (terminalFilters.contains(source)) {
            setWidth(source.getWidth());
            setHeight(source.getHeight());
            texture_in = texture;
            List<TextureInput> copy;
            // Copies the targets under listLock, so adding or removing a target during delivery
            // cannot disturb the loop.
            synchronized (listLock) {
                copy = new ArrayList<>(targets);
            }
            for (TextureInput target : copy) {
                // Targets see the group as their source, carrying the terminal filter's size and
                // texture.
                target.newTextureReady(texture, this, newData);
            }
        } else {
            // Iterates over a copy, so a callback that changes initialFilters does not break the
            // loop. Each initial filter gets the outside source unchanged.
            for (BasicFilter initial : new ArrayList<>(initialFilters)) {
                initial.newTextureReady(texture, source, newData);
            }
        }
    }

    @Override
    public int getTextOutID() {
        // The group's output is the last texture a terminal filter passed up.
        return texture_in;
    }

    @Override
    public void setRenderSize(int width, int height) {
        // Applies the size to the group and to every member, including initial and terminal ones,
        // since registration put them in filters.
        super.setRenderSize(width, height);
        for (BasicFilter filter : filters) {
            filter.setRenderSize(width, height);
        }
    }

    @Override
    public void reInitialize() {
        for (BasicFilter filter : filters) {
            filter.reInitialize();
        }
    }

    @Override
    public void destroy() {
        for (BasicFilter filter : filters) {
            filter.destroy();
        }
    }
}
