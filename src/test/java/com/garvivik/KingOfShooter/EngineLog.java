package com.garvivik.KingOfShooter;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.List;
import java.util.stream.Collectors;

/**
 * The lines the engine stand-in (stubs/native/game.c) wrote to ENGINE_STUB_LOG in this build run.
 */
public final class EngineLog {

	private EngineLog() {}

	public static List<String> lines() {
		Path log = Paths.get(System.getenv("ENGINE_STUB_LOG"));
		try {
			return Files.exists(log) ? Files.readAllLines(log) : new ArrayList<>();
		} catch (IOException e) {
			throw new RuntimeException(e);
		}
	}

	/** The JavaCallJni lines for api: "ENGINE JavaCallJni <api> <fmt> <data length or ->". */
	public static List<String> calls(String api) {
		String prefix = "ENGINE JavaCallJni " + api + " ";
		return lines().stream().filter(l -> l.startsWith(prefix)).collect(Collectors.toList());
	}
}
