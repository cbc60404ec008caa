package com.solrinia.graphics.backend;

import com.badlogic.gdx.ApplicationListener;

/**
 * The libgdx listener of an application: hands each GL-thread call to the renderer shown now,
 * creating and sizing that renderer first whenever it changes.
 */
abstract class RendererSwitch implements ApplicationListener {
	private LiveWallpaper created;
	private int width, height;

	protected abstract LiveWallpaper shown();

	private LiveWallpaper current() {
		LiveWallpaper renderer = shown();
		if (renderer != created) {
			created = renderer;
			renderer.create();
			renderer.onCreated();
			if (width > 0) renderer.resize(width, height);
		}
		return renderer;
	}

	@Override
	public void create() {
		created = null;
		current();
	}

	@Override
	public void resize(int width, int height) {
		LiveWallpaper renderer = current();
		this.width = width;
		this.height = height;
		renderer.resize(width, height);
	}

	@Override
	public void render() {
		current().render();
	}

	@Override
	public void pause() {
		current().pause();
	}

	@Override
	public void resume() {
		current().resume();
	}

	@Override
	public void dispose() {
		current().dispose();
	}
}
