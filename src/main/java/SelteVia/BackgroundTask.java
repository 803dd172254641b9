package SelteVia;

/** Work that a TaskThread runs. */
interface BackgroundTask {
  void runTask() throws Exception;
}
