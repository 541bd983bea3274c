package ru.jalderel.pilot.bim.camera.tools;

import ru.jalderel.pilot.bim.camera.data.CameraData;
import ru.jalderel.pilot.bim.camera.data.PhotoMetadata;

/**
 * Слушатель захвата изображения с камеры
 */
public interface CaptureListener {

    /**
     * Записывает параметры захваченного кадра
     *
     * @param pictureData
     * Изображение в байтах
     * @param photoMetadata
     * Метаданные фото
     * @param cameraData
     * Данные камеры
     */
    void onPhotoTaken(byte[] pictureData, PhotoMetadata photoMetadata, CameraData cameraData);
}
